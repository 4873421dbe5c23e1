/*
 * Estimates emissions in tons for a flown distance and shows the price of matching credits.
 * buildForm loads unit preferences from the STEP_THREE record and the saved entries from
 * STEP_FIVE, computes both results and builds a MenuScreen with one numeric field and two result
 * cells. Each edit reported through onFormAction recomputes the results and refreshes the cells.
 * Both buttons and soft key -7 write the entries back to STEP_FIVE and drop the form and values,
 * so the next buildForm reloads them.
 */
package com.alberia.carboncalculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import unnamed.BitmapFont;
import unnamed.DataStore;
import unnamed.Label;
import unnamed.MenuItem;
import unnamed.ResultCell;
import unnamed.SpriteImage;
import unnamed.TextBox;

public final class CarbonResultForm
		implements
			FormListener
{

	private MenuScreen form;
	private SpriteImage buttonSpecialImage;
	private SpriteImage unselectedMeterImage;
	private SpriteImage selectedMeterImage;
	/**
	 * Preferences are loaded once and never cleared in this class, so milesMode is fixed after the
	 * first buildForm.
	 */
	private Hashtable prefs = null;
	/**
	 * Holds the distance in both units plus both formatted results. Null means the next buildForm
	 * rereads STEP_FIVE.
	 */
	private Hashtable values;
	private boolean milesMode = false;
	private int boldFont, font;

	public CarbonResultForm()
	{
		buttonSpecialImage = ResourceCache.getImage( "/buttonSpecial.png" );
		ResourceCache.getImage( "/buttonSpecialOn.png" );
		selectedMeterImage = ResourceCache.getImage( "/selectedMeter.png" );
		unselectedMeterImage = ResourceCache.getImage( "/unselectedMeter.png" );

		boldFont = ResourceCache.getBoldFontHandle();
		font = ResourceCache.getFontHandle();
	}

	public final void buildForm()
	{
		try
		{
			if ( prefs == null )
			{
				byte[] settings = DataStore.getInstance().readRecord( DataStore.STEP_THREE );

				// A record of two bytes or fewer counts as no saved preferences and falls back to
				// the defaults.
				if ( settings == null || settings.length <= 2 )
				{
					prefs = SettingsScreen2.defaultValues();

				}
				else
				{
					prefs = SettingsScreen2.parseValues( settings );
				}

				// Only the exact value Miles/Pounds selects miles and dollars; any other value
				// keeps kilometres and the pound sign.
				if ( ( ( String ) prefs.get( "button1" ) ).equals( "Miles/Pounds" ) )
				{
					milesMode = true;
				}
			}

			if ( values == null )
			{
				byte[] settings = DataStore.getInstance().readRecord( DataStore.STEP_FIVE );

				// With no saved record all four keys start empty, which computeEmissions turns
				// into zero results.
				if ( settings == null || settings.length <= 0 )
				{
					values = new Hashtable();
					values.put( "textbox1unitkm", "" );
					values.put( "textbox1unitmiles", "" );
					values.put( "meter1", "" );
					values.put( "meter2", "" );
				}
				else
				{
					values = decodeValues( settings );
				}

				// Freshly loaded entries already hold both units, so only the results are
				// recomputed. An existing map also refreshes the other unit from the shown one.
				computeEmissions( values, true );
			}
			else
			{
				computeEmissions( values, false );
			}
		}
		catch ( Exception ex )
		{
			// Error reading from the RMS
			ex.printStackTrace();
		}

		// Row height for the field and the labels comes from the special button image plus one
		// pixel.
		int buttonHeight = buttonSpecialImage.getHeight() + 1;

		form = new MenuScreen( "CO^ By My Events", this );

		// Flew ______ Km/Miles/...
		String label = "Flew";
		Label staticText = new Label( "label2", label, font, boldFont, BitmapFont.measureString( font, label ), BitmapFont.getGlyphLineHeight( font ) + 1 , false);
		form.addItem( staticText );

		String unit = "Km";
		if ( milesMode )
		{
			unit = "miles";
		}

		String key;
		if ( milesMode )
		{
			key = "textbox1unitmiles";
		}
		else
		{
			key = "textbox1unitkm";
		}

		//Index 2
		TextInputField textbox = new TextInputField( unit, ( String ) values.get( key ), 10, -1, -1, 110, buttonHeight, font, TextField.NUMERIC );
		// onFormAction treats index 2 as this numeric field.
		form.addTextField( textbox );

		// CO^ emitted by this event:
		String staticText2Label = "CO^ emitted by this";
		Label staticText2 = new Label( "label5", staticText2Label, font, boldFont, BitmapFont.measureString( font, staticText2Label ), buttonHeight - 4, false );
		form.addFooterItem( staticText2 );

		// The second line keeps the width of the first one.
		staticText2 = new Label( "label5", "event:", font, boldFont, BitmapFont.measureString( font, staticText2Label ), buttonHeight - 4 , false);
		form.addFooterItem( staticText2 );

		boolean disable = true;
		String meter = ( String ) values.get( "meter1" );
		ResultCell meterMenuItem = new ResultCell( "meter1", meter, selectedMeterImage, unselectedMeterImage, unselectedMeterImage.getWidth(), unselectedMeterImage.getHeight() + 1, font, false, disable );

		// The first cell is marked when the tonnage is above the limit taken from the button2
		// preference.
		if ( exceedsLimit( meter, SettingsScreen2.emissionFactor( ( String ) prefs.get( "button2" ) ) ) )
		{
			meterMenuItem.selected = true;
		}

		form.addFooterItem( meterMenuItem );

		label = "";
		Label label1 = new Label( "label11", label, font, boldFont, BitmapFont.measureString( font, label ), buttonHeight, false );
		form.addFooterItem( label1 );

		// Carbon Credits to be
		label = "Carbon Credits to be";
		label1 = new Label( "label4", label, font, boldFont, BitmapFont.measureString( font, label ), buttonHeight - 10, false );
		form.addFooterItem( label1 );

		// purchased to negate
		label = "purchased to negate";
		label1 = new Label( "label1", label, font, boldFont, BitmapFont.measureString( font, label ), buttonHeight - 10, false );
		form.addFooterItem( label1 );

		// this effect:
		label = "this effect:";
		label1 = new Label( "label1", label, font, boldFont, BitmapFont.measureString( font, label ), buttonHeight - 10, false );
		form.addFooterItem( label1 );

		// The credit cell never gets the limit marking and has a taller row than the first cell.
		disable = true;
		meterMenuItem = new ResultCell( "meter2", ( String ) values.get( "meter2" ), selectedMeterImage, unselectedMeterImage, unselectedMeterImage.getWidth(), unselectedMeterImage.getHeight() + 5, font, false, disable );
		form.addFooterItem( meterMenuItem );
	}

	public final void showForm()
	{
		form.restoreFocus();
		form.showModal();
	}

	public final void onFormAction(Vector component, Vector menuItem, final int index, final int ordinal )
	{
		try
		{
			// index is a 1-based component position, or -1 when the action came from a menu item
			// named by ordinal.
			int value = index;
			if ( value != -1 )
			{
				TextBox tf = null;
				Object obj = component.elementAt( index - 1 );

				if ( obj instanceof TextBox )
				{
					tf = ( TextBox ) obj;
					String text = tf.getText();
					String key = null;

					if ( index == 2 )
					{
						if ( milesMode )
						{
							key = "textbox1unitmiles";
						}
						else
						{
							key = "textbox1unitkm";
						}

						// The text is stored under the key of the current unit, and
						// computeEmissions then fills in the other unit.
						values.put( key, text );
					}
				}

				computeEmissions( values, false );

				// Alter ResultCells
				ResultCell obj1 = ( ResultCell ) menuItem.elementAt(2);
				String number = ( String ) values.get( "meter1" );
				obj1.setText( number );
				if ( exceedsLimit( number, SettingsScreen2.emissionFactor( ( String ) prefs.get( "button2" ) ) ) )
				{
					obj1.selected = true;
				}
				else
				{
					obj1.selected = false;
				}

				obj1 = ( ResultCell ) menuItem.elementAt( 7 );
				obj1.setText( ( String ) values.get( "meter2" ) );
			}
			else if ( ordinal != -1 )
			{
				Object obj = menuItem.elementAt( ordinal - 1 );
				MenuItem item = null;

				if ( obj instanceof MenuItem )
				{
					item = ( MenuItem ) obj;
					String id = item.getLabel();

					// Both buttons save the entries and close, and values becomes null so the next
					// buildForm rereads them.
					if ( id == "button1")
					{
						//Record settings to RMS
						DataStore.getInstance().writeRecord( DataStore.STEP_FIVE, encodeValues( values ) );

						form.close();
						form = null;
						values = null;
					}
					else if ( id == "button2")
					{
						DataStore.getInstance().writeRecord( DataStore.STEP_FIVE, encodeValues( values ) );

						form.close();
						form = null;
						values = null;
					}
				}
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public final void onSoftKey(final int index)
	{
		if (index == -7)
		{
			// Soft key -7 closes first, then saves. A RecordStoreException is swallowed and the
			// entries are dropped anyway, so that edit is lost.
			form.close();
			//Record settings to RMS
			try
			{
				DataStore.getInstance().writeRecord( DataStore.STEP_FIVE, encodeValues( values ) );
			}
			catch (RecordStoreException e)
			{
			}
			form = null;
			values = null;
		}
	}

	/**
	 * Reads the distance in the current unit and, unless loaded is true, stores its conversion to
	 * the other unit. It then writes meter1 as tons and meter2 as a price, each with two decimals.
	 * A non-numeric distance makes Long.parseLong throw, which both callers catch.
	 */
	private void computeEmissions( Hashtable values, boolean loaded )
	{
		String kmValue;
		long km = 0;

		if ( milesMode )
		{
			kmValue = ( String ) values.get( "textbox1unitmiles" );
		}
		else
		{
			kmValue = ( String ) values.get( "textbox1unitkm" );
		}

		// An empty or missing distance leaves km at 0, giving 0.00 tons and a price of 0.00.
		if ( kmValue != null && kmValue.length() > 0 )
		{
			km = Long.parseLong( kmValue );

			if ( !loaded )
			{
				if ( milesMode )
				{
					// Conversions truncate: 100 miles stores 161 km, and 100 km stores 62 miles.
					values.put( "textbox1unitkm", String.valueOf( ( km * 161 ) / 100 ) );
				}
				else
				{
					values.put( "textbox1unitmiles", String.valueOf( ( km * 62 ) / 100 ) );
				}
			}
		}

		// Miles traced for 1000: val 90000, millionth 900 then 40, thousandth 0, discount 10, val
		// 1080, so meter1 is 0.40 tons and meter2 is $10.80.
		if ( milesMode )
		{
			long millionth = 0;
			long thousandth = 0;
			long val = km * 90;

			millionth = val / 100;
			millionth = ( millionth * 454 ) / 10000;

			// From here millionth counts hundredths of a ton, and each hundredth costs 27 cents,
			// so val is the price in cents.
			thousandth = millionth / 100;

			long discount;
			discount = ( millionth * 27 ) / 100;
			val = millionth * 27;
			millionth %= 100;
			kmValue = String.valueOf( millionth );

			// Remainders under 10 get a leading zero, so 5 prints as .05 and not .5.
			if ( millionth < 10 )
			{
				kmValue = new String( "0" + kmValue );
			}

			values.put( "meter1", thousandth + "." + kmValue + " tons" );

			millionth = val % 100;
			kmValue = String.valueOf( millionth );

			if ( millionth < 10 )
			{
				kmValue = new String( "0" + kmValue );
			}

			values.put( "meter2", "$" + discount + "." + kmValue );
		}
		else
		{
			// Kilometres traced for 1000: val 25000, millionth 250 then 25, thousandth 0, discount
			// 3, val 325, so meter1 is 0.25 tons and meter2 is a pound sign followed by 3.25.
			long millionth = 0;
			long thousandth = 0;
			long val = km * 25;

			millionth = val / 100;
			millionth /= 10;

			thousandth = millionth / 100;

			long discount;
			discount = ( millionth * 13 ) / 100;

			val = millionth * 13;
			millionth %= 100;

			kmValue = String.valueOf( millionth );

			if ( millionth < 10 )
			{
				kmValue = new String( "0" + kmValue );
			}

			values.put( "meter1", thousandth + "." + kmValue + " tons" );

			millionth = val % 100;

			kmValue = String.valueOf( millionth );

			if ( millionth < 10 )
			{
				kmValue = new String( "0" + kmValue );
			}

			values.put( "meter2", "\u00a3" + discount + "." + kmValue );
		}
	}

	/**
	 * Reads exactly four UTF key and value pairs, the layout encodeValues writes. A short or
	 * damaged record stops at the first failure and returns only the pairs read so far.
	 */
	private static Hashtable decodeValues( byte[] values )
	{
		Hashtable hashtable = new Hashtable();

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream( values );
			DataInputStream dis = new DataInputStream( bais );
			String key;
			String val;

			for ( int i = 0; i < 4; ++i )
			{
				key = dis.readUTF();
				val = dis.readUTF();
				hashtable.put( key, val );
			}

			dis.close();
			bais.close();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		return hashtable;
	}

	/**
	 * Writes the four known keys in a fixed order, each followed by its value or an empty string,
	 * so every record holds four pairs for decodeValues. Any other key in the map is not saved.
	 */
	private static byte[] encodeValues( Hashtable values )
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		String key;
		String val;
		try
		{
			key = "textbox1unitkm";
			dos.writeUTF( key );

			if ( values.containsKey( key ) )
			{
				val = ( String ) values.get( key );
				dos.writeUTF( val );
			}
			else
			{
				dos.writeUTF( "" );
			}

			key = "textbox1unitmiles";
			dos.writeUTF( key );

			if ( values.containsKey( key ) )
			{
				val = ( String ) values.get( key );
				dos.writeUTF( val );
			}
			else
			{
				dos.writeUTF( "" );
			}

			key = "meter1";
			dos.writeUTF( key );

			if ( values.containsKey( key ) )
			{
				val = ( String ) values.get( key );
				dos.writeUTF( val );
			}
			else
			{
				dos.writeUTF( "" );
			}

			key = "meter2";
			dos.writeUTF( key );

			if ( values.containsKey( key ) )
			{
				val = ( String ) values.get( key );
				dos.writeUTF( val );
			}
			else
			{
				dos.writeUTF( "" );
			}

			dos.close();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}

		return baos.toByteArray();
	}

	/**
	 * value must look like "<int>.<frac> tons" and limit like "<int>.<frac>". An empty value never
	 * exceeds. The limit's tenths are scaled to hundredths, so "0.40" against "0.5" compares 40 with 50.
	 */
	private static boolean exceedsLimit(final String value, String limit )
	{
		if ( value.length() > 0 )
		{
			long integerPart = 0;
			long fractionPart = 0;
			long limitIntegerPart = 0;
			long limitFractionPart = 0;

			integerPart = Long.parseLong( value.substring( 0, value.indexOf( '.' ) ) );
			fractionPart = Long.parseLong( value.substring( value.indexOf( '.' ) + 1, value.indexOf( ' ' ) ) );

			limitIntegerPart = Long.parseLong( limit.substring( 0, limit.indexOf( '.' ) ) );
			limitFractionPart = Long.parseLong( limit.substring( limit.indexOf( '.' ) + 1 ) ) * 10;

			// A value equal to the limit does not exceed it.
			if ( integerPart > limitIntegerPart )
			{
				return true;
			}
			else if ( integerPart < limitIntegerPart )
			{
				return false;
			}
			else if ( fractionPart > limitFractionPart )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		return false;
	}
}
