/*
 * Builds a login form from an inflated layout with a login field, a password field masked by
 * default, a remember-me box, a show-password box, a help icon and a validate button. The caller
 * fills the fields from saved values with loadData and plugs in text watchers and click listeners
 * through the setters. It then reads the entered login, password and remember-me state back
 * through the getters. The show-password box is wired in the constructor and toggles the masking
 * of the password field by itself.
 */
package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.util2.Constants;

/**
 * Vue pour l'affichage du formulaire de connexion avec login et mot de passe.
 * 
 */
public final class LoginView implements ViewProvider {

	private final View view;
	private final View helpIcon;
	private final EditText loginField;
	private final EditText passwordField;
	private final CheckBox rememberMeCheckBox;
	private final View validateButton;
	private final CheckBox displayPasswordCheckBox;

	// Watcher classes...
	private TextWatcher passwordWatcher;
	private TextWatcher loginWatcher;

	public LoginView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.sfrwifi_login, null);

		this.loginField = (EditText) this.view.findViewById(R.id.login_value);
		this.loginField.setHint(R.string.login_identifier_text);
		// With IME_ACTION_NEXT, the keyboard's action key moves focus on from the login field
		// instead of submitting.
		this.loginField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		this.helpIcon = view.findViewById(R.id.login_help_icon);

		this.passwordField = (EditText) this.view.findViewById(R.id.password_value);
		this.passwordField.setHint(R.string.login_password_text);
		// The password input type is a text class field combined with a transformation that masks
		// the characters.
		this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the screen with a full-screen
		// edit box, and IME_ACTION_DONE turns the action key into a done key.
		this.passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

		this.rememberMeCheckBox = (CheckBox) this.view.findViewById(R.id.remember_me_checkbox);

		this.validateButton = this.view.findViewById(R.id.valider_button);

		this.displayPasswordCheckBox = (CheckBox) this.view.findViewById(R.id.display_pasword_checkbox);
		displayPasswordCheckBox.setVisibility(View.VISIBLE);
		displayPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Utilisation de PasswordTransformationMethod pour convertir le caractere d'entre en *
				if (isChecked) {
					// A null transformation shows the typed characters as plain text, and
					// unchecking puts the shared masking instance back.
					passwordField.setTransformationMethod(null);
				} else {
					passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	public View getView() {
		return this.view;
	}

	/**
	 * Detaches the watcher previously set here before storing the new one, so watchers set through
	 * this method do not pile up; passing null only removes the current one.
	 */
	public void setLoginWatcher(final TextWatcher loginWatcher) {
		if (this.loginWatcher != null) {
			this.loginField.removeTextChangedListener(this.loginWatcher);
		}
		this.loginWatcher = loginWatcher;
		if (loginWatcher != null) {
			this.loginField.addTextChangedListener(loginWatcher);
		}
	}

	public void setValidateListener(final View.OnClickListener validateListener) {
		this.validateButton.setOnClickListener(validateListener);
	}

	/**
	 * Permet de charger les données de connexion afin de refléter un état précédent
	 * 
	 * @param login
	 * @param password
	 * @param isPasswordRemembered
	 */
	public void loadData(final String login, final String password, final boolean isPasswordRemembered) {
		// trace message, only built when the log level allows it
		if (Constants.LOG_LEVEL >= 4) {
			final String message = "loadData: login=" + login + ", paw=" + password + ", isPasswordRemembered=" + isPasswordRemembered;
		}
		this.loginField.setText(login);
		// The stored password is restored only when it is non-empty and remembering is on;
		// otherwise the field is cleared. For example, ("user", "secret", false) leaves the
		// password field empty and the box unchecked. password must not be null, since equals is
		// called on it.
		if ((!password.equals("")) && isPasswordRemembered) {
			this.passwordField.setText(password);
		} else {
			this.passwordField.setText("");
		}
		this.rememberMeCheckBox.setChecked(isPasswordRemembered);
	}

	public String getLogin() {
		return this.loginField.getText().toString();
	}

	/**
	 * Same replace-then-attach rule as setLoginWatcher, applied to the password field.
	 */
	public void setPasswordWatcher(final TextWatcher passwordWatcher) {
		if (this.passwordWatcher != null) {
			this.passwordField.removeTextChangedListener(this.passwordWatcher);
		}
		this.passwordWatcher = passwordWatcher;
		if (passwordWatcher != null) {
			this.passwordField.addTextChangedListener(this.passwordWatcher);
		}
	}

	public void setHelpListener(final View.OnClickListener helpListener) {
		this.helpIcon.setOnClickListener(helpListener);

	}

	public String getPassword() {
		return this.passwordField.getText().toString();
	}

	public boolean isPasswordRemembered() {
		return this.rememberMeCheckBox.isChecked();
	}
}
