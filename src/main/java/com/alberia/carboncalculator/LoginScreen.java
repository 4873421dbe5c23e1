/*
 * Builds a one-field login prompt on a ScrollableForm and returns the typed username when OK was
 * pressed.
 */
package com.alberia.carboncalculator;

public final class LoginScreen {
	
	private ScrollableForm inputForm;
	
    public LoginScreen() {
        inputForm = new ScrollableForm();
    }
	
	public final void showLoginForm(final int screenW, final int screenH) {
    	this.inputForm.addCenteredLabel("Login");
        this.inputForm.addLabel("");
        this.inputForm.addLabel("Username:");
        this.inputForm.addTextField("Username:", "", 256, 1);
        this.inputForm.addLabel("");
        this.inputForm.addOkButton();
        this.inputForm.addCancelButton();
        this.inputForm.layoutItems(16, 50);
	}
	
    public final String getUsername() {
    	final String result;
    	
    	if (this.inputForm.isOkPressed()) {
    		// Index 3 is the text field, the fourth item added after the title, a blank line and
    		// the prompt. Without OK the result is null.
    		result = this.inputForm.getItemText(3);
    	} else {
    		result = null;
    	}
    	
    	return result;
    }
	
}
