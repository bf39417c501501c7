package com.welvelia.android.navigation.pages.base;

import android.net.Uri;

import com.welvelia.android.navigation.Page;

import java.util.HashMap;

/**
 * Maps view ids to pages; lookups fall back to shorter parent paths.
 */
public final class PageRegistry extends HashMap<Object, Page> {

	
	public final Page findPage(Object pUrl) {
		if (pUrl instanceof String) {
			// known pages are fully registered under their base string view id
			// when we get an url request, first try to find the full url
			// an if not prosent, remove the last path and retry -- this is used when we inject sub paths under
			// to the base url
			// eg we know 'retour/onu' and we want 'retour/onu/edit'
			String path = (String) pUrl;
			
			Page p = super.get(path);
			
			if (p!=null) return p;
			else if (path!=null && path.length()>=2) {
				// get/calculate the base url to handle (aka decode the pattern/template)
				Uri uri = Uri.parse(path);
				// Drops the last segment and its slash: "retour/onu/edit" minus 5 characters gives
				// "retour/onu"; a lone segment with no slash, such as "carte", leaves "".
				int catchSize = uri.getLastPathSegment().length() + 1;
				path = path.substring(0, Math.max(0, path.length() - catchSize));
				return findPage(path);
			} else {
				// not found
				return null;
			}
		} else {
			return null;
		}
	}
	
	public final void destroyAll() {
		for (Page p : values()) {
			p.reset();
		}
	}
	
	public final void register(Page...pPages) {
		for (Page p : pPages) {
			String[] viewIds = p.getViewIds();
			for (String viewId : viewIds) {
				// A view id already registered is overwritten by the later page.
				put(viewId, p);
			}
		}
	}
	
	@Override
	public final Page get(Object pPageKey) {
		// override the base to support flexible url
		return findPage(pPageKey);
	}
}
