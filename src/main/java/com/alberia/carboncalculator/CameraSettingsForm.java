/*
 * Shows five editable text fields for a StateSnapshot in a ScrollableForm whose panel sits at the
 * bottom and is 40 percent of the screen high. saveSettings copies the edited text back only when
 * OK was pressed.
 */
package com.alberia.carboncalculator;

public final class CameraSettingsForm
{

	private ScrollableForm form;
	private StateSnapshot settings;

	public CameraSettingsForm()
	{
		form = new ScrollableForm();
	}

	public final void loadSettings( StateSnapshot settings, final int index, final int labelIndex )
	{
		this.settings = settings;
		form.addCenteredLabel( this.settings.label );
		form.addLabel( "Camera name" );
		form.addTextField( "Camera name", this.settings.label, 14, 1 );
		form.addLabel( "URL" );
		form.addTextField( "URL", this.settings.notes, 128, 2049 );
		form.addLabel( "Port" );
		form.addTextField( "Port", this.settings.tag, 6, 2 );
		form.addLabel( "Username" );
		form.addTextField( "Username", this.settings.path, 14, 1 );
		form.addLabel( "Password" );
		form.addTextField( "Password", this.settings.url, 14, 5 );
		form.addOkButton();
		form.addCancelButton();
		form.layoutItems( 32, 40 );
	}

	public final boolean saveSettings()
	{
		if ( form.isOkPressed() )
		{
			// Items 2, 4, 6, 8 and 10 are the text fields, each following its label, with the
			// centered title at 0. Any change to the order of items in loadSettings must change
			// these indices.
			settings.label = form.getItemText( 2 );
			settings.notes = form.getItemText( 4 );
			settings.tag = form.getItemText( 6 );
			settings.path = form.getItemText( 8 );
			settings.url = form.getItemText( 10 );
		}

		return form.isOkPressed();
	}
}
