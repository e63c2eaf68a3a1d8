/*
 * Provides a bar of extra key buttons: three sticky modifier toggles followed by a horizontally
 * scrolling row of special-key buttons, all sending events through
 * NativeInterface.Native_sendExtendedKeyEvent. The constructor fills the key table. init must
 * follow it to build the views, because the buttons are created from that table and the owner is
 * needed when a key resets hidden text. Each special key's view id carries its key code plus flag
 * bits, which scrollButtonPressed decodes before sending. Pressing a special key then releases
 * every active modifier through clearToggles, so a modifier applies to one following key.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

public class UIGGKeyboardExtension extends RelativeLayout {

	UIHostConnecter m_Owner;
	Context m_Context;
	
	ToggleButton m_CtrlButton;
	ToggleButton m_AltButton;
	ToggleButton m_ShiftButton;
	ScrollButtonsView m_ScrollButtons;
	
	/**
	 * Sets both the size of the key table and the number of buttons init creates. It must equal
	 * the number of entries the constructor fills, or init reads a null entry.
	 */
	static int ACCViewCharactersCount = 25;
	
	LinearLayout m_ScrollButtonsLayout = null;
	
	/**
	 * m_extended and m_clearText become flag bits in each scroll button's id when init creates the
	 * buttons.
	 */
	private class ExtendedKeyboardItem
	{
		String m_name;
		int m_keycode;
		boolean m_extended;
		boolean m_clearText;
		public ExtendedKeyboardItem(String name, int keycode, boolean extended, boolean clearText)
		{
			m_name = name;
			m_keycode = keycode;
			m_extended = extended;
			m_clearText = clearText;
		}
		public String getName() { return m_name; }
		public int getKeycode() { return m_keycode; }
		public boolean getExtended() { return m_extended; } 
		public boolean getClearHiddenText() { return m_clearText; }
	};
	
	/**
	 * Modifier codes passed as the second argument of the native call; scroll keys pass 0 there.
	 */
	static final int CTRL_KEY = 1;
	static final int ALT_KEY = 2;
	static final int SHIFT_KEY = 3;
	
	/**
	 * Static, so all instances share the table most recently built by any constructor.
	 */
	static ExtendedKeyboardItem[] ExtendedKeyboardItems;
	
	private class ScrollButtonsView extends HorizontalScrollView
	{
		/**
		 * Resizes the key buttons so a whole number of them fills the width left after the
		 * 30-pixel padding on each side. Example: w=500 leaves 440, 440/140 gives 3 buttons, each
		 * 440/3=146 wide. With w=180 only 120 is left, which is not above 140, so buttons stay 140
		 * wide. The resize is skipped until init has created the button row.
		 */
		@Override 
		protected void onSizeChanged (int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			if(w > 0 && h > 0 && m_ScrollButtonsLayout != null)
			{
				int numButtonsVisibile = 1;
				int newButtonWidth = 140;
				int availableWidth = w - 60;
				if(availableWidth > 140)
				{
					numButtonsVisibile = availableWidth / newButtonWidth;
					newButtonWidth = availableWidth / numButtonsVisibile;
				}
				int numButtons = m_ScrollButtonsLayout.getChildCount();
				for(int b=0;b<numButtons;b++)
				{
					Button button = (Button)m_ScrollButtonsLayout.getChildAt(b);
					// Removing and re-adding at index b keeps the button order. The child count
					// stays the same, so the loop bound remains valid.
					m_ScrollButtonsLayout.removeView(button);
					ViewGroup.LayoutParams lpScrollButton = new ViewGroup.LayoutParams(newButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					button.setLayoutParams(lpScrollButton);
					m_ScrollButtonsLayout.addView(button, b);
				}
			}
		}
		public ScrollButtonsView(Context context) {
			super(context);
		}
	}
	
	public UIGGKeyboardExtension(Context context) {
		super(context);
		
		m_Context = context;
		
		// Rebuilt on every construction. All ACCViewCharactersCount slots must be filled because
		// init dereferences each one.
		ExtendedKeyboardItems = new ExtendedKeyboardItem[ACCViewCharactersCount];
		
		ExtendedKeyboardItems[0] = new ExtendedKeyboardItem("tab", 3849, false, true); //$NON-NLS-1$
		ExtendedKeyboardItems[1] = new ExtendedKeyboardItem("esc", 283, true, false); //$NON-NLS-1$
		ExtendedKeyboardItems[2] = new ExtendedKeyboardItem("home", 18212, true, true); //$NON-NLS-1$
		ExtendedKeyboardItems[3] = new ExtendedKeyboardItem("end", 20259, true, true); //$NON-NLS-1$
		ExtendedKeyboardItems[4] = new ExtendedKeyboardItem("insert", 21037, true, false); //$NON-NLS-1$
		ExtendedKeyboardItems[5] = new ExtendedKeyboardItem("delete", 21294, true, false); //$NON-NLS-1$
		ExtendedKeyboardItems[6] = new ExtendedKeyboardItem("pg up", 18721, true, false); //$NON-NLS-1$
		ExtendedKeyboardItems[7] = new ExtendedKeyboardItem("pg dn", 20770, true, false); //$NON-NLS-1$
		ExtendedKeyboardItems[8] = new ExtendedKeyboardItem("up", 18470, true, true); //$NON-NLS-1$
		ExtendedKeyboardItems[9] = new ExtendedKeyboardItem("down", 20520, true, true); //$NON-NLS-1$
		ExtendedKeyboardItems[10] = new ExtendedKeyboardItem("left", 19237, true, true); //$NON-NLS-1$
		ExtendedKeyboardItems[11] = new ExtendedKeyboardItem("right", 19751, true, true); //$NON-NLS-1$
		ExtendedKeyboardItems[12] = new ExtendedKeyboardItem("scrl lock", 18065, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[13] = new ExtendedKeyboardItem("F1", 15216, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[14] = new ExtendedKeyboardItem("F2", 15473, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[15] = new ExtendedKeyboardItem("F3", 15730, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[16] = new ExtendedKeyboardItem("F4", 15987, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[17] = new ExtendedKeyboardItem("F5", 16244, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[18] = new ExtendedKeyboardItem("F6", 16501, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[19] = new ExtendedKeyboardItem("F7", 16758, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[20] = new ExtendedKeyboardItem("F8", 17015, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[21] = new ExtendedKeyboardItem("F9", 17272, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[22] = new ExtendedKeyboardItem("F10", 17529, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[23] = new ExtendedKeyboardItem("F11", 22394, false, false); //$NON-NLS-1$
		ExtendedKeyboardItems[24] = new ExtendedKeyboardItem("F12", 22651, false, false); //$NON-NLS-1$

	}
	
	public void init(UIHostConnecter owner)
	{
		m_Owner = owner;

		RelativeLayout.LayoutParams lpCtrlButton = new RelativeLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT);
		lpCtrlButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		m_CtrlButton = new ToggleButton(m_Context);
		m_CtrlButton.setTextColor(Color.WHITE);
		m_CtrlButton.setText("ctrl"); //$NON-NLS-1$
		m_CtrlButton.setTextOn("CTRL"); //$NON-NLS-1$
		m_CtrlButton.setTextOff("ctrl"); //$NON-NLS-1$
		m_CtrlButton.setTypeface(Typeface.DEFAULT_BOLD);
		m_CtrlButton.setId(7441);
		m_CtrlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleButtonPressed(v);
			}
		});
		addView(m_CtrlButton, lpCtrlButton);
		
		RelativeLayout.LayoutParams lpAltButton = new RelativeLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT);
		// Places alt right of ctrl by ctrl's id. These ids are also the first argument of the
		// native call and the values toggleButtonPressed compares against, so changing one means
		// changing every use.
		lpAltButton.addRule(RelativeLayout.RIGHT_OF, 7441);
		m_AltButton = new ToggleButton(m_Context);
		m_AltButton.setTextColor(Color.WHITE);
		m_AltButton.setText("alt"); //$NON-NLS-1$
		m_AltButton.setTextOn("ALT"); //$NON-NLS-1$
		m_AltButton.setTextOff("alt"); //$NON-NLS-1$
		m_AltButton.setTypeface(Typeface.DEFAULT_BOLD);
		m_AltButton.setId(14354);
		m_AltButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleButtonPressed(v);
				
			}
		});
		addView(m_AltButton, lpAltButton);
		
		RelativeLayout.LayoutParams lpShiftButton = new RelativeLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT);
		lpShiftButton.addRule(RelativeLayout.RIGHT_OF, 14354);
		m_ShiftButton = new ToggleButton(m_Context);
		m_ShiftButton.setTextColor(Color.WHITE);
		m_ShiftButton.setText("shift"); //$NON-NLS-1$
		m_ShiftButton.setTextOn("SHIFT"); //$NON-NLS-1$
		m_ShiftButton.setTextOff("shift"); //$NON-NLS-1$
		m_ShiftButton.setTypeface(Typeface.DEFAULT_BOLD);
		m_ShiftButton.setId(10768);
		m_ShiftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleButtonPressed(v);
				
			}
		});
		addView(m_ShiftButton, lpShiftButton);
		
		m_ScrollButtonsLayout = new LinearLayout(m_Context);
		m_ScrollButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams lpScrollButton = new ViewGroup.LayoutParams(140, ViewGroup.LayoutParams.WRAP_CONTENT);
		for(int b=0;b<ACCViewCharactersCount;b++)
		{
			Button scrollButton = new Button(m_Context);
			scrollButton.setTextColor(Color.WHITE);
			scrollButton.setText(ExtendedKeyboardItems[b].getName());
			scrollButton.setTypeface(Typeface.DEFAULT_BOLD);
			// the button id carries the key code plus flag bits for extended keys and hidden-text reset
			int id = ExtendedKeyboardItems[b].getKeycode();
			// Example: home has code 18212 and both flags set, giving 18212 | 0x10000 |
			// 0x10000000.
			if(ExtendedKeyboardItems[b].getExtended())
				id |= 0x10000;
			if(ExtendedKeyboardItems[b].getClearHiddenText())
				id |= 0x10000000;
			scrollButton.setId(id);
			scrollButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollButtonPressed(v);
				}
			});
			// All buttons start 140 pixels wide; ScrollButtonsView.onSizeChanged resizes them once
			// the real width is known.
			m_ScrollButtonsLayout.addView(scrollButton, lpScrollButton);
		}
		
		ViewGroup.LayoutParams lpScrollButtonLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_ScrollButtons = new ScrollButtonsView(m_Context);
		m_ScrollButtons.setPadding(30, 0, 30, 0);
		m_ScrollButtons.addView(m_ScrollButtonsLayout, lpScrollButtonLayout);
		RelativeLayout.LayoutParams lpScrollButtons = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Placed right of shift and stretched over the remaining width, so the key row scrolls
		// while the modifiers stay fixed.
		lpScrollButtons.addRule(RelativeLayout.RIGHT_OF, 10768);
		addView(m_ScrollButtons, lpScrollButtons);
		
		setBackgroundColor(Color.BLACK);
		setPadding(10, 0, 10, 0);
	}
	
	/**
	 * True while any modifier toggle is checked.
	 */
	public boolean isTogglesActive()
	{
		return 	m_CtrlButton.isChecked() ||
				m_AltButton.isChecked() ||
				m_ShiftButton.isChecked();
	}
	
	/**
	 * For each checked modifier, sends state 1 and then unchecks it. This is the value
	 * toggleButtonPressed sends when a toggle is switched off, so the native side sees a release
	 * for every held modifier. With no modifier active, nothing is sent.
	 */
	public void clearToggles()
	{
    	if(m_CtrlButton.isChecked())
    	{
    		NativeInterface.Native_sendExtendedKeyEvent(7441,CTRL_KEY,1);
    		m_CtrlButton.setChecked(false);
    	}
    	
    	if(m_AltButton.isChecked())
    	{
    		NativeInterface.Native_sendExtendedKeyEvent(14354,ALT_KEY,1);
    		m_AltButton.setChecked(false);
    	}
    	
    	if(m_ShiftButton.isChecked())
    	{
    		NativeInterface.Native_sendExtendedKeyEvent(10768,SHIFT_KEY,1);
    		m_ShiftButton.setChecked(false);
    	}		
	}
	
	/**
	 * Only the hidden-text flag is stripped before sending; the extended bit 0x10000 stays in the
	 * code. Example: home's id becomes 18212 | 0x10000 = 83748 after the reset. The owner's
	 * m_HiddenTextView must be set before any key with this flag is pressed.
	 */
	public void scrollButtonPressed(View v)
	{
		int id = v.getId();
    	if((id & 0x10000000) != 0)
    	{
    		m_Owner.m_HiddenTextView.reset();
    		id &= ~0x10000000;
    	}

    	NativeInterface.Native_sendExtendedKeyEvent(id,0,0);
    	// Releasing the modifiers after the key makes ctrl, alt and shift one-shot: they apply
    	// only to the next special key.
    	clearToggles();
	}
	
    /**
     * ToggleButton flips its checked state before the click listener runs, so a newly checked
     * toggle sends state 0 and a newly unchecked one sends 1. Any id other than ctrl's or alt's is
     * treated as shift.
     */
    public void toggleButtonPressed(View v)
    {
    	int key = 0;
    	int state = 0;
    	if(v.getId() == 7441)
    	{
    		key = CTRL_KEY;
    		state = m_CtrlButton.isChecked() ? 0 : 1;
    	}
    	else if(v.getId() == 14354)
    	{
    		key = ALT_KEY;
    		state = m_AltButton.isChecked() ? 0 : 1;
    	}
    	else
    	{
    		key = SHIFT_KEY;
    		state = m_ShiftButton.isChecked() ? 0 : 1;
    	}
    	// The view id, not the key constant, goes as the first argument, matching what
    	// clearToggles sends.
    	NativeInterface.Native_sendExtendedKeyEvent(v.getId(),key,state);
    }
	
}
