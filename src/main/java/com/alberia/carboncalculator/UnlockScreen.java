/*
 * Builds a prompt for an unlock code of up to 10 characters on a ScrollableForm, and returns the
 * typed code only when OK was pressed.
 */
package com.alberia.carboncalculator;

public final class UnlockScreen {
	
	private ScrollableForm inputForm;
	
    public UnlockScreen() {
        inputForm = new ScrollableForm();
    }
	
    public final void showUnlockCodeForm(int screenW, int screenH) {
        final String largeText = "";
        this.inputForm.addLabel(largeText);
        
    	final String unlockPrompt = "Please enter your 10 digit unlock code:";
        this.inputForm.addLabel(unlockPrompt);        
        this.inputForm.addTextField(unlockPrompt, "", 10, 1026);
        this.inputForm.addLabel(largeText);

        this.inputForm.addOkButton();
        this.inputForm.addCancelButton();
        this.inputForm.layoutItems(16, 50);
        
    }
	
    public final String getUnlockCode() {
    	final String result;
    	
    	if (this.inputForm.isOkPressed()) {
    		// Index 2 is the text field, the third item added after a blank label and the prompt
    		// label. Otherwise the result is null.
    		result = this.inputForm.getItemText(2);
    	} else {
    		result = null;
    	}
    	
    	return result;
    }
	
}
