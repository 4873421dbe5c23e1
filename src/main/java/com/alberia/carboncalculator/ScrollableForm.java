/*
 * Runs a modal, vertically scrolling form whose entries are kept in one Vector, each with a kind:
 * 1 OK, 2 Cancel, 3 label, 4 text field and 5 centered label. Callers add entries, then call
 * layoutItems, which sizes the panel as a percentage of the screen height, places it and shows the
 * modal once. handleEvent paints the entries that fit inside the scroll window, refreshes text
 * fields on each tick and moves the selection among kinds 1, 2 and 4. OK records okPressed and
 * closes, after which getItemText reads the entered text.
 */
package com.alberia.carboncalculator;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import com.lantevio.sajelet.Modal;
import com.lantevio.sajelet.Sajelet;

import unnamed.BitmapFont;
import unnamed.PaintContext;
import unnamed.SpriteImage;

public final class ScrollableForm extends Modal
{

	/**
	 * Position in items of the focused entry, where -1 means none. KEYDOWN reads the entry at this
	 * position, so it must be valid before keys arrive.
	 */
	private int selectedIndex = -1;
	/**
	 * prevIndex and nextIndex are set only through the static accessors. A FIRE press still
	 * submits while selectedIndex equals one of them.
	 */
	private int prevIndex = -1;
	private int nextIndex = -1;
	private int clickedIndex = -1;

    private int buttonWidth;

	private CarbonCalculator calculator;

	private int screenWidth;
	/**
	 * Starts as the device height. layoutItems replaces it with the panel height, which scrolling
	 * and painting use from then on.
	 */
	private int screenHeight;

	/**
	 * Grows only through addContentHeight. layoutItems copies it to visibleHeight, so heights
	 * added later are ignored until the next layout.
	 */
	private int contentHeight;
	private int lineHeight = BitmapFont.getGlyphLineHeight( 0 );
	private int itemGap = lineHeight + 4;
	/**
	 * textOffset plus labelOffset is the least panel height PAINT accepts before closing the form.
	 */
	private int textOffset = lineHeight + 6;
	private int arrowPad;
	private int labelOffset;

	private Vector items;

	private SpriteImage arrowUpImage;
	private SpriteImage arrowDownImage;
	private int arrowUpY;
	private int arrowDownY;
	private int scrollStart;
	/**
	 * scrollY and viewBottom bound the shown part of the content, in content coordinates. viewTop
	 * is the panel's top on screen and is added when drawing.
	 */
	private int viewTop;
	private int viewBottom;
	private int scrollY;
	private int viewWidth;
	private int arrowHeight;
	private int visibleHeight;
	private SpriteImage buttonImage;
	private SpriteImage buttonOnImage;
    private int buttonHeight;
	private boolean okPressed;

	/**
	 * Set while the modal is shown, so repeated layoutItems calls do not show it again.
	 */
	private boolean layoutPending;

	public ScrollableForm()
	{
		calculator = CarbonCalculator.getSajeletInstance();
		buttonImage = SpriteImage.loadSprite( "/button.png" );
		buttonOnImage = SpriteImage.loadSprite( "/buttonOn.png" );
		screenWidth = calculator.getWidth();
		screenHeight = calculator.getHeight();
		buttonWidth = buttonImage.getWidth();
		buttonHeight = buttonImage.getHeight();
		arrowPad = buttonHeight + 4;
		labelOffset = lineHeight + 4;
		items = new Vector();
	}

	public final void addOkButton()
	{
		MenuEntry item = new MenuEntry( this, 1 );
		items.addElement( item );
	}

	public final void addCancelButton()
	{
		MenuEntry item = new MenuEntry( this, 2 );
		items.addElement( item );
	}

	public final void addLabel( final String text )
	{
		MenuEntry item = new MenuEntry( this, null, 3, text );
		items.addElement( item );
	}

	public final void addTextField( final String label, final String text, final int maxSize, final int constraints )
	{
		MenuEntry item = new MenuEntry( this, label, 4, text, maxSize, constraints );
		items.addElement( item );
	}

	public final void addCenteredLabel( final String text )
	{
		MenuEntry item = new MenuEntry( this, null, 5, text );
		items.addElement( item );
	}

	/**
	 * width is the panel height in percent of the screen height. Scrolling is reset to the top,
	 * and if pos has none of bits 16, 2 or 32, viewTop keeps its previous value.
	 */
	public final void layoutItems( final int pos, final int width )
	{
		arrowUpImage = SpriteImage.loadSprite( "/smallArrowUp.png" );
		arrowDownImage = SpriteImage.loadSprite( "/smallArrowDown.png" );
		arrowHeight = arrowUpImage.getHeight();
		arrowUpY = 2;

		viewWidth = screenWidth;
		visibleHeight = contentHeight;
		final int prevScreenHeight = calculator.getHeight();
		// The full screen height is read again, so a second call does not scale the already scaled
		// value. Example: 320 at 40 percent gives 128.
		screenHeight = ( prevScreenHeight * width ) / 100;

		// The down arrow sits 2 pixels above the bottom of whichever is shorter, the panel or the
		// content.
		if ( screenHeight <= visibleHeight )
		{
			arrowDownY = screenHeight - arrowHeight - 2;
		}
		else
		{
			arrowDownY = visibleHeight - arrowHeight - 2;
		}

		scrollStart = 0;

		// Bit 16 pins the panel to the top, 2 centres it and 32 puts it at the bottom, checked in
		// that order. With content at least as tall as the panel, the spare space is the rest of
		// the screen. Example: a 320 screen at 40 percent with 200 of content gives viewTop 192
		// for bit 32.
		if ( ( pos & 16 ) == 16 )
		{
			viewTop = 0;
		}
		else if ( ( pos & 2 ) == 2 )
		{
			if ( screenHeight <= visibleHeight )
			{
				viewTop = ( prevScreenHeight - screenHeight ) / 2;
			}
			else
			{
				viewTop = ( screenHeight - visibleHeight ) / 2;
			}
		}
		else if ( ( pos & 32 ) == 32 )
		{
			if ( screenHeight <= visibleHeight )
			{
				viewTop = prevScreenHeight - screenHeight;
			}
			else
			{
				viewTop = screenHeight - visibleHeight;
			}
		}

		scrollY = 0;
		viewBottom = screenHeight;

		if ( !layoutPending )
		{
			layoutPending = true;
			showModal();
		}
	}

	/**
	 * Queues a high-priority close event instead of closing at once, and lets the next layoutItems
	 * show the modal again.
	 */
	private void requestClose()
	{
		layoutPending = false;
		calculator.postEvent( Sajelet.CLOSEMODAL, -1, -1, null, Sajelet.HIGH_PRIORITY );
	}

	/**
	 * Handles PAINT, TICK (which releases the text fields) and KEYDOWN. Every event is reported
	 * as handled.
	 */
	public final boolean handleEvent( final int eventType, final int keyCode, final int param2, final Object data )
	{
		boolean submit;

		switch ( eventType )
		{
			// paint
			case Sajelet.PAINT:
				final PaintContext paintContext = ( PaintContext ) data;

				// A panel shorter than one label plus one field row is closed instead of painted.
				// With a line height of 12, the minimum is 18 plus 16, which is 34.
				if ( screenHeight < textOffset + labelOffset )
				{
					requestClose();
				}
				else
				{
					paintContext.setColor( Colors.LIGHT_GRAY );

					if ( screenHeight <= visibleHeight )
					{
						paintContext.fillRect( 0, 0 + viewTop, viewWidth, screenHeight );
					}
					else
					{
						paintContext.fillRect( 0, 0 + viewTop, viewWidth, visibleHeight );
					}

					// Draw separators.
					paintContext.setColor( Colors.LIGHT_GREEN );

					// The top separator shows only at the very top, the up arrow only when
					// scrolled down, and the down arrow while content remains below the window.
					if ( scrollY == 0 )
					{
						paintContext.fillRect( 0, 0 + viewTop, viewWidth, 2 );
					}

					if ( scrollY > 0 )
					{
						arrowUpImage.draw( paintContext, 0, arrowUpY + viewTop );
					}

					if ( viewBottom < visibleHeight )
					{
						arrowDownImage.draw( paintContext, 0, arrowDownY + viewTop );
					}

					for ( int i = 0; i < items.size(); ++i )
					{
						// Entries are drawn only when they lie entirely inside the window; partly
						// visible ones are skipped.
						if ( ( ( MenuEntry ) items.elementAt( i ) ).topY < scrollY || ( ( MenuEntry ) items.elementAt( i ) ).bottomY > viewBottom )
						{
							continue;
						}

						// Content y becomes screen y by subtracting scrollY and adding viewTop.
						// Text fields are moved to that position before they paint.
						if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 3 )
						{
							BitmapFont.drawString( paintContext, 0, ( ( MenuEntry ) items.elementAt( i ) ).text, 8, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + viewTop, 20 );
						}
						else if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 4 )
						{
							( ( MenuEntry ) items.elementAt( i ) ).field.setPosition( 8, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + viewTop );
							( ( MenuEntry ) items.elementAt( i ) ).field.paint( paintContext );
							( ( MenuEntry ) items.elementAt( i ) ).field.setPosition( 8, ( ( MenuEntry ) items.elementAt( i ) ).topY + scrollY - viewTop );
						}
						else if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 5 )
						{
						 BitmapFont.drawString( paintContext, 0, ( ( MenuEntry ) items.elementAt( i ) ).text, screenWidth >> 1, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + viewTop, 17 );
						}
						else if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 1 )
						{
							// The button image switches to its pressed look while this entry is
							// selected.
							final SpriteImage pushButtonImage = ( selectedIndex == i ) ? buttonOnImage : buttonImage;
							pushButtonImage.draw( paintContext, ( screenWidth - buttonWidth ) >> 1, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + viewTop );
							BitmapFont.drawString( paintContext, 0, "OK", screenWidth >> 1, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + ( buttonHeight >> 1 ) + viewTop, 3 );
						}
						else if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 2 )
						{
							final SpriteImage pushButtonImage = ( selectedIndex == i ) ? buttonOnImage : buttonImage;
							pushButtonImage.draw( paintContext, ( screenWidth - buttonWidth ) >> 1, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + viewTop );
							BitmapFont.drawString( paintContext, 0, "Cancel", screenWidth >> 1, ( ( MenuEntry ) items.elementAt( i ) ).topY - scrollY + ( buttonHeight >> 1 ) + viewTop, 3 );
						}
					}

					// The bottom separator is drawn only when the content's end lies inside the
					// window. The break leaves the switch, and the event is still reported as
					// handled.
					if ( visibleHeight - 2 < scrollY || visibleHeight > viewBottom )
					{
						break;
					}

					paintContext.fillRect( 0, visibleHeight - 2 + viewTop, viewWidth, 2 );
				}

				return true;

			// release the text fields
			case Sajelet.TICK:
				for ( int i = 0; i < items.size(); ++i )
				{
					if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 4 )
					{
						( ( MenuEntry ) items.elementAt( i ) ).field.refresh();
					}
				}

				return true;

			// key press
			case Sajelet.KEYDOWN:
				final int input = calculator.getGameAction( keyCode );

				// FIRE submits unless it came from the '5' key.
				submit = ( input == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 );

				switch ( input )
				{
					// The -8 action closes without setting okPressed, so isOkPressed stays false.
					case -8:
						requestClose();
						calculator.invalidateScreen();
						return true;
					case Canvas.FIRE:
						// After this check, FIRE submits only while the selection is -1,
						// prevIndex or nextIndex.
						if ( selectedIndex != prevIndex && selectedIndex != nextIndex && selectedIndex != -1 )
						{
							submit = false;
						}
						break;
					default:
						break;
				}

				// A submit on OK sets okPressed before closing, while Cancel closes and leaves it
				// false.
				if ( ( ( MenuEntry ) items.elementAt( selectedIndex ) ).key == 1 && submit )
				{
					//close OK
					okPressed = true;
					requestClose();
				}
				else if ( ( ( MenuEntry ) items.elementAt( selectedIndex ) ).key == 2 && submit )
				{
					//close Cancel
					requestClose();
				}
				else if ( !submit && ( input != Canvas.DOWN || keyCode == Canvas.KEY_NUM8 ) )
				{
					// UP moves up unless it came from the '2' key. Any other non-submit key
					// except DOWN goes to the selected text field.
					if ( input != Canvas.UP || keyCode == Canvas.KEY_NUM2 )
					{
						if ( ( ( MenuEntry ) items.elementAt( selectedIndex ) ).key == 4 )
						{
							( ( MenuEntry ) items.elementAt( selectedIndex ) ).field.keyPressed( input, keyCode );
						}
					}
					else
					{
						// Up searches backwards for the nearest OK, Cancel or text field entry. If
						// its top is more than 40 above the window, it only scrolls 40, so later
						// presses reach it. Otherwise it scrolls just enough to show the entry
						// with labelOffset above it for its label, then moves focus and selection
						// there.
						boolean checkClickableCoordinates;

						if ( selectedIndex > 0 )
						{
							checkClickableCoordinates = false;

							for ( int i = selectedIndex - 1; i > -1; --i )
							{
								if ( ( ( MenuEntry ) items.elementAt( i ) ).key != 1 &&
									( ( MenuEntry ) items.elementAt( i ) ).key != 2 &&
									( ( MenuEntry ) items.elementAt( i ) ).key != 4 )
								{
									continue;
								}

								checkClickableCoordinates = true;

								if ( ( ( MenuEntry ) items.elementAt( i ) ).topY < ( scrollY - 40 ) )
								{
									scrollY -= 40;
									viewBottom -= 40;
								}
								else
								{
									if ( ( ( MenuEntry ) items.elementAt( i ) ).topY < scrollY )
									{
										scrollY = ( ( MenuEntry ) items.elementAt( i ) ).topY - labelOffset;
										viewBottom = scrollY + screenHeight;
									}

									if ( ( ( MenuEntry ) items.elementAt( selectedIndex ) ).key == 4 )
									{
										( ( MenuEntry ) items.elementAt( selectedIndex ) ).field.setFocused( false );
									}

									if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 4 )
									{
										( ( MenuEntry ) items.elementAt( i ) ).field.setFocused( true );
									}

									selectedIndex = i;
								}

								break;
							}
						}
						else
						{
							checkClickableCoordinates = false;
						}

						// With nothing focusable above, the window scrolls up 40, clamped at the
						// top: scrollY 60 becomes 20, and scrollY 30 becomes 0.
						if ( !checkClickableCoordinates )
						{
							if ( scrollY - 40 > 0 )
							{
								scrollY -= 40;
								viewBottom -= 40;
							}
							else
							{
								scrollY = 0;
								viewBottom = screenHeight;
							}
						}
					}
				}
				else
				{
					// Reached by DOWN (unless from the '8' key) and by a submit on an entry
					// that is not a button. Both advance to the next focusable entry.
					boolean checkClickableCoordinates;

					if ( selectedIndex != -1 && selectedIndex < items.size() - 1 )
					{
						checkClickableCoordinates = false;

						for ( int i = selectedIndex + 1; i < items.size(); ++i )
						{
							if ( ( ( MenuEntry ) items.elementAt( i ) ).key != 1 &&
								( ( MenuEntry ) items.elementAt( i ) ).key != 2 &&
								( ( MenuEntry ) items.elementAt( i ) ).key != 4 )
							{
								if ( i == items.size() - 1 )
								{
									checkClickableCoordinates = false;
								}

								continue;
							}

							checkClickableCoordinates = true;

							// Down mirrors up. An entry more than 40 below the window only scrolls
							// 40. A nearer one is brought in with its bottom at the window's
							// bottom, then focused and selected.
							if ( ( ( MenuEntry ) items.elementAt( i ) ).bottomY > ( viewBottom + 40 ) )
							{
								scrollY += 40;
								viewBottom += 40;
							}
							else
							{
								if ( ( ( MenuEntry ) items.elementAt( i ) ).bottomY > viewBottom )
								{
									viewBottom = ( ( MenuEntry ) items.elementAt( i ) ).bottomY;
									scrollY = viewBottom - screenHeight;
								}

								if ( ( ( MenuEntry ) items.elementAt( selectedIndex ) ).key == 4 )
								{
									( ( MenuEntry ) items.elementAt( selectedIndex ) ).field.setFocused( false );
								}

								if ( ( ( MenuEntry ) items.elementAt( i ) ).key == 4 )
								{
									( ( MenuEntry ) items.elementAt( i ) ).field.setFocused( true );
								}

								selectedIndex = i;
							}

							break;
						}
					}
					else
					{
						// Nothing to move to: no fallback scrolling.
						checkClickableCoordinates = true;
					}

					// With nothing focusable below, the window scrolls down 40 but stops at the
					// content end. With visibleHeight 200, screenHeight 128 and viewBottom 170,
					// the window becomes 72 to 200.
					if ( !checkClickableCoordinates )
					{
						if ( viewBottom + 40 < visibleHeight )
						{
							scrollY += 40;
							viewBottom += 40;
						}
						else
						{
							viewBottom = visibleHeight;
							scrollY = visibleHeight - screenHeight;
						}
					}
				}

				// Every key press that reaches here asks for a repaint, even when nothing moved.
				calculator.invalidateScreen();
				break;

			default:
				return true;
		}

		return true;
	}

	public final String toString()
	{
		String buffer = "";

		for ( int i = 0; i < items.size(); ++i )
		{
			// Each step appends a newline, the entry's position and the entry's own toString.
			buffer = new StringBuffer( String.valueOf( new StringBuffer( String.valueOf( new StringBuffer( String.valueOf( buffer ) ).append( "\nItem #" ).append( i ).toString() ) ).append( ( ( MenuEntry ) items.elementAt( i ) ).toString() ).toString() ) ).toString();
		}

		return buffer;
	}

	public final boolean isOkPressed()
	{
		return okPressed;
	}

	public final String getItemText( final int index )
	{
		// index must name a text field entry, since this class reads field only from kind 4
		// entries. CameraSettingsForm passes 2, 4, 6, 8 and 10.
		return ( ( MenuEntry ) items.elementAt( index ) ).field.getText();
	}






	/**
	 * Static accessors for the form's fields.
	 */

	static int getPrevIndex( ScrollableForm form )
	{
		return form.prevIndex;
	}

	static int getNextIndex( ScrollableForm form )
	{
		return form.nextIndex;
	}

	static int getContentHeight( ScrollableForm form )
	{
		return form.contentHeight;
	}

	static int getSelectedIndex( ScrollableForm form )
	{
		return form.selectedIndex;
	}

	/**
	 * The setters return the value they assign.
	 */
	static int setSelectedIndex( ScrollableForm form, final int value )
	{
		return form.selectedIndex = value;
	}

	static Vector getItems( ScrollableForm form )
	{
		return form.items;
	}

	static int setPrevIndex( ScrollableForm form, final int value )
	{
		return form.prevIndex = value;
	}

	/**
	 * Adds to the running content height. This must happen before layoutItems for the panel to
	 * include it.
	 */
	static int addContentHeight( ScrollableForm form, final int value )
	{
		return form.contentHeight += value;
	}

	static int getArrowPad( ScrollableForm form )
	{
		return form.arrowPad;
	}

	static int setNextIndex( ScrollableForm form, final int value )
	{
		return form.nextIndex = value;
	}

	static int getClickedIndex( ScrollableForm form )
	{
		return form.clickedIndex;
	}

	static int getLabelOffset( ScrollableForm form )
	{
		return form.labelOffset;
	}

	static int getScreenWidth( ScrollableForm form )
	{
		return form.screenWidth;
	}

	static int getLineHeight( ScrollableForm form )
	{
		return form.lineHeight;
	}

	static int getTextOffset( ScrollableForm form )
	{
		return form.textOffset;
	}

	static int setClickedIndex( ScrollableForm form, final int value )
	{
		return form.clickedIndex = value;
	}

	static int getItemGap( ScrollableForm form )
	{
		return form.itemGap;
	}
}
