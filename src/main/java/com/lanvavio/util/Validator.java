package com.lanvavio.util;

/**
 * Input checks of the sign-up, login and password screens.
 */
public class Validator {

	public static boolean validateEmail(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 5 to 15 digits, letters or '_'. */
	public static boolean validatePassword(String pass) {
		return pass != null && pass.matches("\\w{5,15}");
	}
}
