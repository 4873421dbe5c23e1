/*
 * Shows a modal menu. Painting draws a background, a centred logo and wrapped title, a scrolling
 * list of MenuItem and TextBox entries, footer items stacked above a 15-pixel bottom bar, and a
 * tuck-under icon when the list overflows. Up and down move focus between the list and the footer.
 * Keys for a focused text box go to that box and are then reported to the FormListener. Focus is
 * held in two 1-based indices, focusIndex into items and footerFocus into footerItems, with -1
 * meaning none. firstVisible keeps the list's scroll start between paints.
 */
package com.alberia.carboncalculator;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.lantevio.sajelet.Modal;
import com.lantevio.sajelet.Sajelet;

import unnamed.BitmapFont;
import unnamed.Label;
import unnamed.MenuItem;
import unnamed.PaintContext;
import unnamed.ResultCell;
import unnamed.SpriteImage;
import unnamed.TextBox;

public final class MenuScreen extends Modal {
	private FormListener listener;
	private CarbonCalculator app;
	/**
	 * focusIndex and footerFocus are 1-based, and firstVisible is the 1-based position of the top
	 * painted list entry.
	 */
	private int focusIndex = -1,
		footerFocus = -1,
		firstVisible = -1,
		width = -1,
		height = -1;
	private String title;
	/**
	 * These are static, so all screens share the handles and each new screen overwrites them.
	 */
	private static int font, boldFont;
	private Vector footerItems,
				items;
	private SpriteImage logo = null,
						background = null,
						tuckUnderIcon;
	/**
	 * When set, painting starts the list at focusIndex with no highlight, and up and down on the
	 * list jump by 15 entries.
	 */
	public boolean fixedFocus = false;
	
	public MenuScreen(String title, FormListener listener) {
		super();
		this.listener = listener;
		app = CarbonCalculator.getSajeletInstance();
		height = app.getHeight();
		width = app.getWidth();
		this.title = title;
		Vector items = new Vector();
		this.items = new Vector();
		footerItems = new Vector();
		focusIndex = 1;
		footerFocus = -1;
		logo = ResourceCache.getImage("/carbonCalculator.png");
		background = ResourceCache.getImage("/background.png");
		ResourceCache.getImage("/smallArrowUp.png");
		ResourceCache.getImage("/smallArrowDown.png");
		tuckUnderIcon = ResourceCache.getImage("/tuck_under.png");
		font = ResourceCache.getFontHandle();
		ResourceCache.getFontLineHeight();
		boldFont = ResourceCache.getBoldFontHandle();
		ResourceCache.getBoldFontLineHeight();
	}
	
	public final void addFooterItem(MenuItem item) {
		footerItems.addElement(item);
	}
	public final void clearFooterItems() {
		footerItems.removeAllElements();
	}
	public final void clearItems() {
		items.removeAllElements();
	}
	public final void addItem(MenuItem item) {
		items.addElement(item);
	}
	public final void addTextField(TextBox textbox) {
		items.addElement(textbox);
	}
	// event 1 paints the screen, event 9 handles a key press
	public final boolean handleEvent(int event, int keyCode, int p2, Object data) {
		try {
			switch (event) {
				case Sajelet.PAINT:
					try {
						PaintContext g = (PaintContext)data;
						int x = 0;
						int y = 0;
						int w = width;
						int h = height;
						g.setColor(0xffffff);
						g.fillRect(x, y, w, h);
					
						if (background != null) {
							background.draw(g, 0,0);
						} else {
							g.setColor(0x6aaf54);
							g.fillRect(0, 0, width, height);
						}
						logo.draw(g, (width - logo.getWidth()) / 2, 0);
						int ypos = logo.getHeight() + 2;
						// wrapText gives the start offset of each line, so each line runs to the
						// next offset and the last line runs to the end of the title. For offsets
						// {0, 12} on a 20-character title, the lines are 0–12 and 12–20, each
						// centred.
						int[] lines = BitmapFont.wrapText(title, font, width - 8, true);
						for (int i=0; i<lines.length-1; i++) {
							String line = title.substring(lines[i], lines[i+1]);
							int lineWidth = BitmapFont.measureString(font, line);
							int lineX = (width - lineWidth) / 2;
							BitmapFont.drawString(g, font, line, lineX, ypos, Graphics.TOP | Graphics.LEFT);
							ypos += BitmapFont.getGlyphLineHeight(font);
						}
						String line = title.substring(lines[lines.length - 1], title.length());
						int lineWidth = BitmapFont.measureString(font, line);
						int lineX = (width - lineWidth) / 2;
						BitmapFont.drawString(g, font, line, lineX, ypos, Graphics.TOP | Graphics.LEFT);
						ypos += BitmapFont.getGlyphLineHeight(font) + 4;
					
						g.setColor(boldFont);
						int listTop = ypos + 6;
						ypos = height - 15;
						
						if (footerItems != null && footerItems.size() > 0) {
						
							// Walking backwards puts the last footer item lowest. A MenuItem's
							// width field is its vertical size and its height field is its
							// horizontal size, so items that are not Labels are centred across the
							// screen.
							for (int i=footerItems.size()-1; i>=0; --i) {
								MenuItem item = (MenuItem)footerItems.elementAt(i);
								
								int xPos = (item instanceof Label ? 10 : (width - item.height) / 2);
								ypos -= item.width;
								if (i == footerFocus - 1) {
									item.paint(g, xPos, ypos, true);
								} else {
									item.paint(g, xPos, ypos, false);
								}
							}
						}
					
						// the list ends where the footer items begin
						int listBottom = ypos;
						// The list starts 10 pixels below listTop. A footer top of 305 with
						// listTop 100 gives 195 pixels.
						int listHeight = ypos - (listTop + 10);
						ypos = listTop + 10;
						int itemSize;
						int startPos;
						if (items != null && items.size() > 0) {
						
							int visibleIndex = 0;
							visibleIndex = 0;
							if (fixedFocus) {
								startPos = focusIndex;
							
							} else {
								// Counts how many entries, ending with the focused one, fit in the
								// list height, so the focused entry lands at the bottom of the
								// view. With focusIndex 5, entries 40 pixels tall and listHeight
								// 100, two fit, so startPos is 5 - 2 + 1 = 4.
								if (focusIndex != -1) {
									int sum = 0;
									for (int i = focusIndex - 1; i >= 0; --i) {
										if (items.elementAt(i) instanceof MenuItem) {
											MenuItem currentItem = (MenuItem)items.elementAt(i);
											itemSize = currentItem.width;
										} else {
											TextBox textBox = (TextBox)items.elementAt(i);
											itemSize = textBox.getHeight();
										}
										if (sum + itemSize > listHeight) {
											break;
										}
										visibleIndex++;
										sum += itemSize;
									}
									startPos = focusIndex - visibleIndex + 1;
									if (startPos <= 0) {
										startPos = 1;
									}
								} else {
									// With focus in the footer, the list keeps the previous
									// paint's scroll position.
									startPos = firstVisible;
								}
							}
						
							firstVisible = startPos;
							// visibleIndex is reused as the 0-based index of the first entry that
							// did not fit. It stays at the item count when everything fits.
							visibleIndex = items.size();
						
							for (int j=startPos-1; j<items.size(); ++j) {
								Object item = items.elementAt(j);
								int itemXStart = 10;
								if (item instanceof MenuItem) {
									MenuItem currentItem = (MenuItem)item;
									if (ypos + currentItem.width > listBottom) {
										visibleIndex = j;
										break;
									}
									if (currentItem.getIndex() == ResultCell.CELL_TYPE) {
										itemXStart = (width - currentItem.height) / 2;
									}
									if (!fixedFocus && j == focusIndex - 1 && !fixedFocus) {
									
										currentItem.paint(g, itemXStart, ypos, true);
									
									} else {
									
										currentItem.paint(g, itemXStart, ypos, false);
									
									}
									ypos += currentItem.width;
								} else if (item instanceof TextBox) {
									// Each TextBox in items must be a TextInputField. Otherwise
									// the cast throws and the inner catch ends the paint.
									TextInputField textField = (TextInputField)item;
									if (ypos + textField.getHeight() > listBottom) {
										visibleIndex = j;
										break;
									}
									// Focus, position, white background and bold font are set
									// again on every paint.
									if (j == focusIndex - 1) {
										textField.setFocused(true);
									} else {
										textField.setFocused(false);
									}
									textField.setPosition(10, ypos);
									textField.setBackgroundColor(0xffffff);
									textField.setFont(boldFont);
									textField.paint(g);
									String labelText = textField.getLabel();
									if (null != labelText) {
										// The label sits 5 pixels right of the box, near its
										// bottom. Anchor 20 is TOP | LEFT.
										BitmapFont.drawString(g, font, labelText,
											10 + textField.getWidth() + 5, ypos + textField.getHeight() - 9,
											20);
									}
									ypos += textField.getHeight();
								}
							}
						
							// more items below than fit on the screen
							if (visibleIndex < items.size()) {
								// The icon sits at the left edge just above the footer,
								// overlapping it by 2 pixels.
								tuckUnderIcon.draw(g, 0, listBottom - tuckUnderIcon.getHeight() + 2);
							}
						}
						g.setColor(0x000000);
						g.fillRect(0, height - 15, width, 15);
						BitmapFont.drawString(g, font, "Back", width - 40, height - 10, Graphics.TOP | Graphics.LEFT);
						if (title.equals("CO^ By My Life Style") || title.equals("Settings")) {
							BitmapFont.drawString(g, font, "Select", width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case Sajelet.KEYDOWN:
					int act = app.getGameAction(keyCode);
					switch (act) {
					case -7:
						// Action -7 goes straight to the listener as a soft key, without changing
						// focus.
						listener.onSoftKey(keyCode);
						break;
					case Canvas.UP:
						// the '2' key goes to the focused text field
						if (act != Canvas.UP || keyCode == Canvas.KEY_NUM2) {
							sendKeyToField(act, keyCode);
						} else if (footerFocus != -1) {
							// The search covers the footer items above the focused one. If none is
							// focusable, focus goes to the last focusable list entry. If the list
							// has none either, footerFocus stays as it is.
							int prevIndex = findPrevIndex(footerItems, footerFocus - 1, false);
							if (prevIndex != -1) {
								footerFocus = prevIndex;
							} else {
								prevIndex = findPrevIndex(items, items.size(), true);
								if (prevIndex != -1) {
									footerFocus = -1;
									if (!fixedFocus) {
										focusIndex = prevIndex;
									}
								}
							}
						} else if (focusIndex > 1) {
							int prevIndex = findPrevIndex(items, focusIndex - 1, true);
							if (prevIndex != -1) {
								focusIndex = prevIndex;
							}
						}
						break;
					case Canvas.DOWN:
						// the '8' key goes to the focused text field
						if (act != Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
							sendKeyToField(act, keyCode);
						} else if (focusIndex != -1) {
							// The search starts at 0-based index focusIndex, the entry after the
							// focused one. A -1 result means nothing further, and focus moves to
							// the first focusable footer item, or stays put if the footer has
							// none.
							int nextIndex = findNextIndex(items, focusIndex, true);
							if (nextIndex < focusIndex) {
								int footerIndex = findNextIndex(footerItems, 0, false);
								if (footerIndex != -1) {
									if (!fixedFocus) {
										focusIndex = -1;
									}
									footerFocus = footerIndex;
								}
							} else {
								focusIndex = nextIndex;
							}
						} else if (footerFocus != -1) {
							int nextIndex = findNextIndex(footerItems, footerFocus, false);
							if (nextIndex != -1) {
								footerFocus = nextIndex;
							}
						}
						break;
					case Canvas.FIRE:
						// dispatchKey reports to the listener even when no text box has focus.
						dispatchKey(act, keyCode);
						break;
					default:
						// The listener first gets a report with nulls and -1. A focused text box
						// then causes a second report with the real state.
						listener.onFormAction(null, null, -1, -1);
						sendKeyToField(act, keyCode);
						break;
					}
					app.invalidateScreen();
					break;
			}
			// Every event returns true whether handled or not. It returns false only when an
			// exception escapes the switch.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Focuses the first enabled MenuItem or any TextBox in the list. If there is none, it focuses
	 * the first enabled footer item, clearing list focus and scrolling to the top. An empty list
	 * leaves all focus state unchanged.
	 */
	public final void restoreFocus() {
		int size = items.size();
		if (size > 0) {
			boolean found = false;
			for (int i=0; i<size; ++i) {
				if (items.elementAt(i) instanceof MenuItem) {
					MenuItem currentItem = (MenuItem)items.elementAt(i);
					if (currentItem.enabled) {
						found = true;
						focusIndex = i + 1;
						break;
					}
				} else if (items.elementAt(i) instanceof TextBox) {
					found = true;
					focusIndex = i + 1;
					break;
				}
			}
			if (!found) {
				for (int i=0; i<footerItems.size(); ++i) {
					MenuItem item = (MenuItem)footerItems.elementAt(i);
					focusIndex = -1;
					firstVisible = 1;
					if (item.enabled) {
						footerFocus = i + 1;
						break;
					}
				}
			}
		}
	}
	private void dispatchKey(int action, int keyCode) {
		try {
			if (focusIndex != -1 && items.size() >= focusIndex && items.elementAt(focusIndex - 1) instanceof TextBox) {
				TextBox box = (TextBox)items.elementAt(focusIndex - 1);
				box.keyPressed(action, keyCode);
			}
			listener.onFormAction(items, footerItems, focusIndex, footerFocus);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private boolean sendKeyToField(int action, int keyCode) {
		if (focusIndex != -1 &&
			items.size() >= focusIndex &&
			items.elementAt(focusIndex - 1) instanceof TextBox)
		{
			TextBox box = (TextBox)items.elementAt(focusIndex - 1);
			box.keyPressed(action, keyCode);
			listener.onFormAction(items, footerItems, focusIndex, footerFocus);
			return true;
		}
		return false;
	}
	
	/**
	 * Scans from 0-based pos and returns the 1-based position of the first enabled MenuItem or any
	 * TextBox, or -1 if none. In paged mode with fixedFocus, the first MenuItem reached returns i
	 * + 15 if that is below the size, so from focusIndex 5 the result is 20. Near the end it
	 * returns -1.
	 */
	private int findNextIndex(Vector vector, int pos, boolean paged) {
		for (int i=pos; i<vector.size(); ++i)
		{
			if (vector.elementAt(i) instanceof MenuItem) {
				MenuItem currentItem = (MenuItem)vector.elementAt(i);
				if (fixedFocus && paged) {
					if (i + 15 < vector.size()) {
						return i + 15;
					}
					return -1;
				}
				if (currentItem.enabled) {
					return i + 1;
				}
			} else if (vector.elementAt(i) instanceof TextBox) {
				return i + 1;
			}
		}
		return -1;
	}
	
	/**
	 * Scans down from 0-based pos - 1 and returns a 1-based position, or -1 if none. In paged mode
	 * with fixedFocus, the first MenuItem at i gives i - 13, clamped to 1. From focusIndex 20 (i =
	 * 18) the result is 5, matching findNextIndex's 15-step jump.
	 */
	private int findPrevIndex(Vector vector, int pos, boolean paged) {
		MenuItem currentItem = null;
		for (int i=pos-1; i>=0; --i)
		{
			if (vector.elementAt(i) instanceof MenuItem) {
				MenuItem currentItem2 = (MenuItem)vector.elementAt(i);
				if (fixedFocus && paged) {
					if (i - 15 + 2 > 0) {
						return i - 15 + 2;
					}
					return 1;
				}
				if (currentItem2.enabled) {
					return i + 1;
				}
			} else if (vector.elementAt(i) instanceof TextBox) {
				return i + 1;
			}
		}
		return -1;
	}

	public final void close() {
		// Closes the modal at high priority, then drops the image references.
		app.postEvent(Sajelet.CLOSEMODAL, -1, -1, null,
			Sajelet.HIGH_PRIORITY);
		logo = null;
		background = null;
	}
}
