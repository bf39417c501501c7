/*
 * Reads two launch-number thresholds from preferences, then on each run bumps a persisted NPS
 * launch counter and flags which threshold the new count hit. initialize must run before execute
 * so the comparison uses the stored values; hasNpsSelection and getNpsType then report the
 * outcome.
 */
package com.welvelia.android.applicationmanager.task;

import android.content.Context;

import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.alert.prefs.AlertEvents.NpsPosition;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleListener;
import com.welvelia.android.identity.Prefs;

public final class NpsCompatibilityModule extends Module {

	
	/**
	 * Launch number that selects the X poll; stays 0 until initialize loads it.
	 */
	private int npsXCode = 0;
	
	private int npsYCode = 0;
	
	private boolean npsXSelected;
	
	private boolean npsYSelected;
	
	/*
	 * *****************************************************************************************************************
	 * Public specific methods
	 * *****************************************************************************************************************
	 */
	
	public NpsCompatibilityModule(String name, ModuleListener listener)
	{
		super(ModuleId.APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE, 1, name, listener);
	}


	/*
	 * *****************************************************************************************************************
	 * Module specific methods (overrides)
	 * *****************************************************************************************************************
	 */

	@Override
	public boolean checkPreconditions() throws ModuleException {
		return true;
	}

	/**
	 * Missing keys default to 0, leaving that threshold at 0.
	 */
	@Override
	public void initialize() {
		Context ctx = getAppManager().getContext();
		
		int[] codes = new int[]
		{
				Prefs.getInt(ctx, "com.welvelia.android.applicationmanager.nps.x", 0),
				Prefs.getInt(ctx, "com.welvelia.android.applicationmanager.nps.y", 0)	
		};
		this.npsXCode = codes[0];
		this.npsYCode = codes[1];
	}

	@Override
	public void execute() {
		// Each call advances the stored count once. The else-if means equal codes flag only X,
		// e.g. codes 3 and 3 at launch 3 select X.
		int launch = SeaPreferences.incrementNpsLaunchCount(getAppManager().getContext());
		
		// NPS x
		if (launch == this.npsXCode)
		{
			this.npsXSelected = true;
		}
		else if (launch == this.npsYCode)
		{
			this.npsYSelected = true;
		}
	}

	@Override
	public void complete() {

	}

	public boolean hasNpsSelection()
	{
		return this.npsXSelected || this.npsYSelected;
	}
	
	/**
	 * X wins if both flags are set; returns null when neither is, so check hasNpsSelection first.
	 */
	public NpsPosition getNpsType()
	{
		if (this.npsXSelected)
		{
			return NpsPosition.NPS_X;
		}
		else if (this.npsYSelected)
		{
			return NpsPosition.NPS_Y;
		}
		return null;
	}
}
