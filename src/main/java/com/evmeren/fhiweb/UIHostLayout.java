package com.evmeren.fhiweb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * Shows the host list and detail side by side in landscape and stacked in portrait.
 */
public class UIHostLayout extends LinearLayout
{
	Context m_Context;
	UIHostListPanel m_HostListPanel;
	UIHostDetail m_HostDetailPanel;

	public UIHostLayout(Context context)
	{
		super(context);
		
		m_Context = context;
		
		// UIHostConnecter finds this view by id 1 to restore it when a session closes.
		this.setId(1);
	}
	
	/**
	 * LinearLayout draws a divider at its drawable's own size, which a plain ColorDrawable lacks,
	 * so the dividers are 1 px drawables of the given colour.
	 */
	static Drawable divider(int color)
	{
		GradientDrawable divider = new GradientDrawable();
		divider.setColor(color);
		divider.setSize(1, 1);
		return divider;
	}
	
	/**
	 * Landscape applies only when width is strictly greater, so a square size lays out vertically.
	 * Example: 1200x800 gives the list 400 px of width, and 800x1200 gives it 600 px of height.
	 * The detail panel fills the rest.
	 */
	public void initialize(int width, int height)
	{
		// Set the orientation based on whether we are landscape or portrait
		if (width > height)
		{
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
		else
		{
			this.setOrientation(LinearLayout.VERTICAL);
		}
		
		// Show some divider lines
		this.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		Drawable dkGrayDivider = divider(Color.DKGRAY);
		this.setDividerDrawable(dkGrayDivider);
		this.setBackgroundColor(Color.LTGRAY);
		
		android.view.ViewGroup.LayoutParams lpHostListPanel;
		if (width > height)
		{
			// Give the host list a third of the width
			lpHostListPanel =
				new android.view.ViewGroup.LayoutParams(
						width/3,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else
		{
			// Give the host list half of the height
			lpHostListPanel =
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						height/2);
		}
		
		android.view.ViewGroup.LayoutParams lpHostDetailPanel =
			new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Allocate our members
		m_HostListPanel = new UIHostListPanel(m_Context);
		m_HostDetailPanel = new UIHostDetail(m_Context);
		
		// Add them and initialize them
		this.addView(m_HostListPanel, lpHostListPanel);
		// Each panel is initialized after it is added, and the two are then linked to each other.
		m_HostListPanel.initialize();
		
		// Give the host list the host detail view to be updated
		m_HostListPanel.setHostDetailView(m_HostDetailPanel);
		
		this.addView(m_HostDetailPanel, lpHostDetailPanel);
		m_HostDetailPanel.initialize();
		
		// Give the host detail the list view to know when to update that one
		m_HostDetailPanel.setHostListView(m_HostListPanel);
	}
	
	public void terminate()
	{
		m_HostListPanel.terminate();
	}
	
	public void resetSize(int width, int height)
	{
		// Ignore this if we're not initialized
		if (m_HostListPanel == null || m_HostDetailPanel == null)
		{
			// Before initialize the panels do not exist, so there is nothing to resize.
			return;
		}

		// Set the orientation based on whether we are landscape or portrait
		if (width > height)
		{
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
		else
		{
			this.setOrientation(LinearLayout.VERTICAL);
		}
		
		android.view.ViewGroup.LayoutParams lpHostListPanel;
		if (width > height)
		{
			// Give the host list a third of the width
			lpHostListPanel =
				new android.view.ViewGroup.LayoutParams(
						width/3,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else
		{
			// Give the host list half of the height
			lpHostListPanel =
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						height/2);
		}
		
		android.view.ViewGroup.LayoutParams lpHostDetailPanel =
			new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Remove our two children then add them back in
		this.removeView(m_HostListPanel);
		this.removeView(m_HostDetailPanel);
		
		// Add them back in
		this.addView(m_HostListPanel, lpHostListPanel);
		this.addView(m_HostDetailPanel, lpHostDetailPanel);
	}
}
