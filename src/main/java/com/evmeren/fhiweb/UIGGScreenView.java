package com.evmeren.fhiweb;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIGGScreenView extends View implements View.OnTouchListener, View.OnKeyListener 
{	
	/**
	 * Handler message ids must stay distinct, because removeMessages cancels by id.
	 */
	private static final int TOOLBAR_TIMER_EVENT_ID = 0;
	private static final int TOOLBAR_TIMER_EVENT_DELAY = 1000;
    private static final int TOUCH_DOWN_EVENT_ID = 1;	
    private static final int TOUCH_DOWN_EVENT_DELAY = 2000;
    private static final int DRAGGING_NOTIFICATION_EVENT_ID = 2;
    private static final int DRAGGING_NOTIFICATION_EVENT_DELAY = 3000;
    private static final int KEYBOARD_VISIBILITY_CHANGE_EVENT_ID = 3;
    private static final int SCROLLING_NOTIFICATION_EVENT_ID = 4;
    private static final int SCROLLING_NOTIFICATION_EVENT_DELAY = 3000;
    private static final int KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT = 500;
    private static final int KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT_ID = 5;
    private static final int SESSION_READY_EVENT_ID = 6;
    private static final int SESSION_READY_DELAY = 1000;
    private static final int CLEAR_BITMAP_EVENT_ID = 7;

    
    private static final float MAX_SCALE = 3.0f;
    
    static final int LBUTTON_DOWN = 1;
    static final int LBUTTON_UP = 2;
    static final int RBUTTON_DOWN = 3;
    static final int RBUTTON_UP = 4;
    static final int TOUCH_MOTION = 5;
    static final int SCROLL_WHEEL = 6;

    static final int KEYEVENTF_EXTENDEDKEY = 0x0001;
    static final int KEYEVENTF_KEYDOWN = 0x0000;
    static final int KEYEVENTF_KEYMODIFIER = 0x0010;
    static final int KEYEVENTF_KEYUP = 0x0002;

    static final int DOUBLE_CLICK_TIME = 500;
    static final int CLICK_ERROR_RANGE = 25;
    static final int POINTER_DRAG_THRESHOLD = 1000;
    private static final int SCALE_BUFFER = 5;
    
    static Context m_GlobalContextForNative;
    
	Context m_Context;
	UIHostConnecter m_Owner;
	
	float[] m_MotionStartingPoint;
	long m_FirstDownTime;
	boolean m_bInHostCall;
	boolean m_bPossibleValidHostCall;
	boolean m_bDownSendToHost;
	boolean m_bNoMoveRecieved;
	boolean m_bInScrollWheel;
	boolean m_bWaitForPointerClear;
	boolean m_bShownDraggingNotification;
	boolean m_bShownScrollingNotification;
	boolean m_bRightClickPossible;
	float[] m_RightClickStartingPoint;
	
	float[] m_MotionStartingPointInHostCoords;
	float[] m_RightClickStartingPointInHostCoords;
		
	boolean m_bExpectingWindowSizeChange;
    boolean m_bIsKeyboardShowing;
    boolean m_bIsAutoZoom;
    boolean m_bIsAutoZoomed;
	
	Paint m_BitmapPaint;
	
	int m_Width;
	int m_Height;
	
	boolean m_bFirstDraw;
	boolean m_bSessionStarted = false;	
	
	private Handler m_EventHandler = null;
	
	Bitmap m_Bitmap;
	float m_Scale;
	Matrix m_Matrix;
	Matrix m_SavedMatrix;
	Matrix m_InverseMatrix;
	
	float m_oldEventSpacing;
	PointF m_midEventPoint;
	PointF m_oldEventYScrollPosition; 
	
	
	boolean m_bInZoomGesture;
	boolean m_bInPanGesture;
	
	
	public UIGGScreenView(Context newContext)
	{
		super(newContext);
		m_Context = newContext;
		
	    m_GlobalContextForNative = m_Context;

		Looper MainLooper = Looper.getMainLooper();

		m_EventHandler = new Handler(MainLooper) {
			@Override
			public void handleMessage(Message msg) {				
				// Messages are routed through UIHostConnecter.m_GGScreenView, not this object, so
				// they reach the eventSignal of whichever view that field holds when they fire.
				// Delivery is on the main looper thread.
				UIHostConnecter.m_GGScreenView.eventSignal(msg.what);
			}
		};			
	}

	
	public void init(boolean bIsAutoZoom, UIHostConnecter Owner)
	{
		m_Owner  = Owner;
		m_bIsAutoZoom = bIsAutoZoom;
		m_bIsAutoZoomed = false;
		
		m_Matrix = new Matrix();
		m_SavedMatrix = new Matrix();
		m_InverseMatrix = new Matrix();
		m_Matrix.reset();
		m_bFirstDraw = true;
		

		m_MotionStartingPoint = new float[2];
		m_MotionStartingPointInHostCoords = new float[2];
		m_RightClickStartingPoint = new float[2];
		m_RightClickStartingPointInHostCoords = new float[2];
		m_midEventPoint = new PointF();
		m_Scale = 0;
		
		m_oldEventYScrollPosition = new PointF();
		
		m_previousClickPos = new PointF();
		// A sentinel far off screen, so the first touch never matches as a double tap.
		m_previousClickPos.x = 32000;
		m_previousClickPos.y = 32000;
		m_previousClickTime = 0;
				
		
		m_bInZoomGesture = false;
		m_bInPanGesture = false;
		m_bInScrollWheel = false;
		m_bInHostCall = false;
		m_bPossibleValidHostCall = true;
		m_bDownSendToHost = false;
		m_bNoMoveRecieved = true;
		m_bWaitForPointerClear = false;
		m_bShownDraggingNotification = false;
		m_bShownScrollingNotification = false;
		m_bRightClickPossible = false;
		m_bExpectingWindowSizeChange = false;
		m_bIsKeyboardShowing = false;
		
		m_FirstDownTime = 0;
		
		m_BitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
		m_Paint = new Paint();
		m_Paint.setARGB(128, 255, 255, 255);
		
		m_bModifierKeyDown = false;
		m_bPanLimitHit = false;
		
		m_Bitmap = null;
		
		
	   setActivated(true);
	   setClickable(true);
	   setEnabled(true);
	   setFocusable(true);
	   setFocusableInTouchMode(true);
	   setLongClickable(true);
	   setSelected(true);
	   setVisibility(android.view.View.VISIBLE);
	   
	   GradientDrawable gradientBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			   	new int[] {0xFF0000FF, 0xFFD434FF,0xFF0000FF }); 
        gradientBackground.setDither(true);	

	    setBackgroundDrawable(gradientBackground);
		
	    this.setOnTouchListener(this);		
	}	

	
	/**
	 * After cleanup the touch, size and draw paths would use these nulled fields without checks.
	 * Pending timers are dropped too, since their handler dispatches through the static
	 * UIHostConnecter.m_GGScreenView that is nulled next.
	 */
	public void cleanup()
	{
		m_EventHandler.removeCallbacksAndMessages(null);
		if (m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}

		m_Matrix = null;
		m_SavedMatrix = null;
		m_InverseMatrix = null;
		m_MotionStartingPoint = null;
		m_MotionStartingPointInHostCoords = null;
		m_RightClickStartingPoint = null;
		m_RightClickStartingPointInHostCoords = null;
		m_midEventPoint = null;
		m_oldEventYScrollPosition = null;
		m_previousClickPos = null;
		m_BitmapPaint = null;
		m_Paint = null;
	}
	
		
	public Bitmap getBitmap() 
	{return m_Bitmap;}
	
	public void clearBitmap()
	{
		if (m_EventHandler != null)
			m_EventHandler.sendEmptyMessage(CLEAR_BITMAP_EVENT_ID);
	}

	
	Paint m_Paint;
	boolean m_bModifierKeyDown;
	boolean m_bPanLimitHit;
	

	private static final float []pts = new float[]{
		5, 5,
		7, 5,
		8, 5,
		9, 5,
		11, 5,
		12, 5,
		13, 5,
		15, 5,
		16, 5,
		17, 5,
		23, 5,
		24, 5,
		25, 5,
		31, 5,
		32, 5,
		33, 5,
		35, 5,
		36, 5,
		37, 5,
		39, 5,

		5, 7,
		6, 7,
		7, 7,
		9, 7,
		10, 7,
		11, 7,
		17, 7,
		19, 7,
		20, 7,
		21, 7,
		23, 7,
		24, 7,
		25, 7,
		27, 7,
		33, 7,
		34, 7,
		35, 7,
		37, 7,
		38, 7,
		39, 7,
		41, 7,

		5, 9,
		7, 9,
		9, 9,
		15, 9,
		17, 9,
		19, 9,
		21, 9,
		27, 9,
		28, 9,
		29, 9,
		31, 9,
		32, 9,
		33, 9,
		35, 9
	};
	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
		
		// These points are drawn only while panning with the modifier down, after a scale has been
		// clamped, and with the keyboard hidden and no auto-zoom.
		if (m_bInPanGesture && m_bModifierKeyDown && m_bPanLimitHit && !m_bIsKeyboardShowing && !m_bIsAutoZoomed)
			canvas.drawPoints(pts, m_Paint);
		
		Rect watermarkDestRect = new Rect();
		// The watermark is 80x80, centred horizontally and 10 px above the bottom edge. It is
		// drawn before the remote bitmap, which covers it where they overlap.
		watermarkDestRect.left = (getWidth() - 80) / 2;
		watermarkDestRect.top = getHeight() - 90;
		watermarkDestRect.right = watermarkDestRect.left + 80;
		watermarkDestRect.bottom = watermarkDestRect.top + 80;		
		canvas.drawBitmap(watermark, null, watermarkDestRect, null);		
		
		if (m_bFirstDraw)
		{
			m_bFirstDraw = false;	
		}
		
		if (m_Bitmap != null)
			canvas.drawBitmap(m_Bitmap, m_Matrix, m_BitmapPaint);
		
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		long curEventTime = 0;
		int eventAction;
		
		float[] CurMotionPoint = null;		
		
		// ANDing with the masked action strips the pointer-index bits, so ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP match the case labels below whatever finger caused them.
		eventAction = (event.getAction() & event.getActionMasked());
		
		CurMotionPoint = new float[2];
		
		switch (eventAction) {
			
			case MotionEvent.ACTION_DOWN:
			{
				// Show the toolbar if the touch is held long enough
				m_EventHandler.sendEmptyMessageDelayed(TOOLBAR_TIMER_EVENT_ID, TOOLBAR_TIMER_EVENT_DELAY);
				
				// Wait for longer period for touch down
				m_EventHandler.sendEmptyMessageDelayed(TOUCH_DOWN_EVENT_ID, TOUCH_DOWN_EVENT_DELAY);
				
				
				m_FirstDownTime = event.getEventTime();
				
				m_MotionStartingPoint[0] = event.getX();
				m_MotionStartingPoint[1] = event.getY();
				

		  		// Double-tap snap. If this touch lands within 25 px and 500 ms of the previous
		  		// one, the previous position is reused so the host sees both clicks at identical
		  		// coordinates. For example, a previous tap at (200,300) and a new one at (210,290)
		  		// both go to the host at (200,300).
		  		if ((Math.abs(m_previousClickPos.x - m_MotionStartingPoint[0]) < CLICK_ERROR_RANGE) &&
		  		(Math.abs(m_previousClickPos.y - m_MotionStartingPoint[1]) < CLICK_ERROR_RANGE) &&
		  		((System.currentTimeMillis() - m_previousClickTime) < DOUBLE_CLICK_TIME))
		  		{
					m_MotionStartingPoint[0] = m_previousClickPos.x;
					m_MotionStartingPoint[1]= m_previousClickPos.y;	
		  		}
		  		
				m_previousClickTime = System.currentTimeMillis();
				
				m_previousClickPos.x = m_MotionStartingPoint[0];
				m_previousClickPos.y = m_MotionStartingPoint[1];
		  		
				
		        // Save away the starting point in the host's coordinate system.
				m_Matrix.invert(m_InverseMatrix);
				// m_InverseMatrix is reused by the later MOVE, UP and POINTER events of this
				// gesture. It must be refreshed here, before any of them, while m_Matrix still
				// matches what the user touched.
				m_InverseMatrix.mapPoints(m_MotionStartingPointInHostCoords,  m_MotionStartingPoint);
				// Pans and zooms rebuild m_Matrix from this snapshot on every move instead of
				// adding small steps, so rounding does not build up during a gesture.
				m_SavedMatrix.set(m_Matrix);
				m_bInHostCall = false;
				m_bPossibleValidHostCall = true;
	            m_bInZoomGesture = false;
	            m_bInPanGesture = false;
	            m_bNoMoveRecieved = true;
	            m_bDownSendToHost = false;
	            m_bWaitForPointerClear = false;
	            m_bShownDraggingNotification = false;
	            m_bShownScrollingNotification = false;
	            m_bRightClickPossible = false;
	            m_bInScrollWheel = false;

			}
			break;

			case MotionEvent.ACTION_MOVE:
				
				if (!m_bWaitForPointerClear)
				{				
	                    // Single touch events are either sent to the host as touch events
	                    // or handled locally as a pan.
					if (event.getPointerCount() == 1) 
					{						
						// Jitter check
						// if we are not currently in a host call or a pan and there is no big entough
						// motion do not process this as a move.
		                if (!m_bInHostCall && !m_bInPanGesture)
		                {
		                    if (Math.abs(event.getX() - m_MotionStartingPoint[0]) < 10 && 
		                    	Math.abs(event.getY() - m_MotionStartingPoint[1]) < 10)                	
		                        break;
		                }
										                
		                m_bNoMoveRecieved = false;
		                m_bIsAutoZoomed = false;
		                m_EventHandler.removeMessages(TOOLBAR_TIMER_EVENT_ID);
		                m_EventHandler.removeMessages(TOUCH_DOWN_EVENT_ID);

		                // If we have not yet processed a gesture check to see if it has been held
		                // down long enough to have caused a touch down or initiate a pan
		                curEventTime = event.getEventTime();
		                // Held for at least 1000 ms before the first real movement, the touch
		                // becomes a host drag. Otherwise it becomes a pan. Once m_bInPanGesture is
		                // set, later moves stay a pan even after the second has passed.
		                if (((curEventTime - m_FirstDownTime) >= POINTER_DRAG_THRESHOLD) && (!m_bInPanGesture))      
		                {
		                	// Hey, its been held down for more than a second so this is a touch
		                	// event so lets show that we are doing an Drag/Move		   
		                    m_bInHostCall = true;
		                    if (!m_bShownDraggingNotification)
		                    {
		                    	m_Owner.showDraggingNotification(true);
		                    	m_bShownDraggingNotification = true;
		                    	// Give the user some time to see the notification
		                    	m_EventHandler.sendEmptyMessageDelayed(DRAGGING_NOTIFICATION_EVENT_ID, DRAGGING_NOTIFICATION_EVENT_DELAY);
		                    	
		                    }

		                    // The timer in eventSignal may already have sent LBUTTON_DOWN and set
		                    // m_bDownSendToHost. The down always uses the touch-down point, not
		                    // the current one.
		                    if (!m_bDownSendToHost)
		                    {
		                        // First time. send this to the host as a click message 
		                        m_bDownSendToHost = true;
		                        NativeInterface.Native_sendTouchEvent(LBUTTON_DOWN, (int)m_MotionStartingPointInHostCoords[0], (int)m_MotionStartingPointInHostCoords[1]);
		                    }

		                    // Just send it to the host as a move event
		                    CurMotionPoint[0] = event.getX();
		                    CurMotionPoint[1] = event.getY();
		                    float [] HostCoordCurrentLocation = new float[2];
		            		m_InverseMatrix.mapPoints(HostCoordCurrentLocation, CurMotionPoint);
		                    NativeInterface.Native_sendTouchEvent(TOUCH_MOTION, (int)HostCoordCurrentLocation[0], (int)HostCoordCurrentLocation[1]);
		                }
		                else
		                {
	                    // While we are not doing a Drag/Move or a Touch and Hold lets
	                    // treat this as a pan gesture.
	                    m_bInPanGesture = true;

					    // Pan the view by the distance moved since the touch down
					    m_Matrix.set(m_SavedMatrix);
					    m_Matrix.postTranslate(event.getX() - m_MotionStartingPoint[0],
					    					   event.getY() - m_MotionStartingPoint[1]);					    
					    checkMatrixLimits(false);
					    invalidate();	
		                }
						
					}
		            // If there are two pointers handle them as a scroll wheel or zoom gesture
					else if (event.getPointerCount() == 2) 
					{	
						float newEventSpacing;
						PointF newEventYScrollPosition = new PointF(); 
																		
						// Jitter check
						// Do a check to see if they are actually trying to do a
						// particular gesture
						
						// Check to see how far apart the two pointers are
						newEventSpacing = spacing(event);
						
						// Check to see if the two pointers have moved up or down on the screen
						// the move must be far enough or relativly larger than the other
						newEventYScrollPosition.x = event.getY(0);
						newEventYScrollPosition.y = event.getY(1);
						
						// A two-finger move is ignored while a one-finger host call is active,
						// unless a scroll is already running. Before any zoom or scroll has begun,
						// it is also ignored when the spacing changed by under 25 px and either
						// finger moved under 25 px vertically, or the fingers moved vertically in
						// opposite directions. Once a zoom or scroll starts, every move is
						// processed.
						if (!((m_bInHostCall && !m_bInScrollWheel) 
								||
									((!m_bInZoomGesture && !m_bInScrollWheel) && 
							       (Math.abs(newEventSpacing - m_oldEventSpacing) < 25) 
							       && 
							       (
							    		  (Math.abs(m_oldEventYScrollPosition.x - newEventYScrollPosition.x) < 25) 
							    		  || 
							    		  (Math.abs(m_oldEventYScrollPosition.y - newEventYScrollPosition.y) < 25) 
							    			||               
											// Check for the case where there is not enough change in spacing
			                                // between the two pointers and the pointers are moving
			                                // in opposite directions.
							    		  	( (m_oldEventYScrollPosition.x > newEventYScrollPosition.x)
							    		  	  &&			                                        
							    		  	  (m_oldEventYScrollPosition.y < newEventYScrollPosition.y)
							    		  	) 
							    		  	|| 
							    		  	( (m_oldEventYScrollPosition.x < newEventYScrollPosition.x)
							    		  		&& 
							    		  		(m_oldEventYScrollPosition.y > newEventYScrollPosition.y)
							    		  	)		    		  	 
							        ) 		    		  	
							     )
							 ))     
						{
														
							m_EventHandler.removeMessages(TOUCH_DOWN_EVENT_ID);
							m_bRightClickPossible = false;
							m_bNoMoveRecieved = false;
			                m_bIsAutoZoomed = false;
			                
			                

							// If the spacing between the two pointers has not changed much
							// treat this as a scroll, otherwise as a zoom gesture
							if ((m_bInScrollWheel) || (Math.abs(newEventSpacing - m_oldEventSpacing) < 25) )
							{
								m_bInScrollWheel = true;	
								
						       // Only pointer 0's Y is used (stored in the x field). The sign is
						       // flipped, so fingers moving down 30 px give old minus new of -30,
						       // and the host receives +30.
						       float ScrollDelta = m_oldEventYScrollPosition.x - newEventYScrollPosition.x;
						        // Pass the amount scrolled along to the host and let it do the smooth
						        // scrolling
						        NativeInterface.Native_sendTouchEvent(SCROLL_WHEEL, 0, (int)(-ScrollDelta));
						        
								// The reference point is replaced after every scroll step, so each
								// step sends only the movement since the previous event. A zoom,
								// by contrast, is always relative to the spacing at POINTER_DOWN.
								m_oldEventYScrollPosition = newEventYScrollPosition;
								
								if (!m_bShownScrollingNotification)
								{
									m_bShownScrollingNotification = true;
									m_Owner.showScrollingNotification(true, (ScrollDelta < 0));
			                    	// Give the user some time to see the notification
			                    	m_EventHandler.sendEmptyMessageDelayed(SCROLLING_NOTIFICATION_EVENT_ID, SCROLLING_NOTIFICATION_EVENT_DELAY);
								}
								
							}
							else
							{
							   //lets deal with the motion as a zoom gesture 
								m_bInZoomGesture = true;	
		
								// Jitter check
	                            // Check the spacing to ensure that it is actually spaced far enough apart
	                            // before we wast time doing all this		
								if (newEventSpacing > 10f) 
								{
									// Get back to our pristine savedMatrix
									m_Matrix.set(m_SavedMatrix);														
									
									// Apply the scaling based on the mid point between the two pointers
									m_Scale = newEventSpacing / m_oldEventSpacing;									
									
									m_Matrix.postScale(m_Scale, m_Scale, m_midEventPoint.x, m_midEventPoint.y);
									checkMatrixLimits(false);
									invalidate();
								}
							}
						}
						
					}                    
				}
				break;

				case MotionEvent.ACTION_POINTER_DOWN: 
				{
					if (!m_bWaitForPointerClear)
					{
						m_EventHandler.removeMessages(TOOLBAR_TIMER_EVENT_ID);
						m_EventHandler.removeMessages(TOUCH_DOWN_EVENT_ID);
						
						if (event.getPointerCount() == 2)
						{
							if (!m_bInHostCall)
							{
								m_bRightClickPossible = true;
								// The right-click point is the pointer with the smaller x. Both of
								// its coordinates come from that same pointer. The mapping uses
								// the inverse computed at ACTION_DOWN.
								m_RightClickStartingPoint[0] = (event.getX(0) < event.getX(1)) ? event.getX(0) :  event.getX(1);
								m_RightClickStartingPoint[1] = (event.getX(0) < event.getX(1)) ? event.getY(0) :  event.getY(1);
								m_InverseMatrix.mapPoints(m_RightClickStartingPointInHostCoords,  m_RightClickStartingPoint);
								
								// The timer is re-armed so that two fingers held 2 s without
								// moving send RBUTTON_DOWN from eventSignal.
								m_EventHandler.sendEmptyMessageDelayed(TOUCH_DOWN_EVENT_ID, TOUCH_DOWN_EVENT_DELAY);

								// calculates first spacing
								m_oldEventSpacing = spacing(event);
								if (m_oldEventSpacing > 10f) 
								{
									// save a copy of start point save matrix & zoom point
									m_SavedMatrix.set(m_Matrix);
									midPoint(m_midEventPoint, event);
								}
								
								m_oldEventYScrollPosition.x = event.getY(0);
								m_oldEventYScrollPosition.y = event.getY(1);
							}
						}
						else if (event.getPointerCount() == 3)
						{
							// A three-finger tap toggles the keyboard only when no gesture or host
							// call is under way. Clearing m_bPossibleValidHostCall stops the final
							// ACTION_UP from sending a click. m_bWaitForPointerClear makes all
							// further touches ignored until the last finger lifts.
							if (!m_bInZoomGesture && !m_bInPanGesture && !m_bInHostCall)
							{
								m_bPossibleValidHostCall = false;
								m_bExpectingWindowSizeChange = true;
				                // toggleKeyboard reads m_bIsKeyboardShowing as the state before
				                // the toggle, so it must run before the flag is flipped below. The
				                // 500 ms expectation window keeps onSizeChanged from inferring
				                // keyboard state from the resize this causes.
				                toggleKeyboard();
								m_EventHandler.sendEmptyMessageDelayed(KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT_ID, KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT);
				                m_bIsKeyboardShowing = !m_bIsKeyboardShowing;	
				                
				                UIHostConnecter.m_GGToolbarView.toggleKeyboardImage(m_bIsKeyboardShowing);
				                
				                m_EventHandler.sendEmptyMessage(KEYBOARD_VISIBILITY_CHANGE_EVENT_ID);
				                
								m_bWaitForPointerClear = true;
							}						
						}
					}
	        	}
	        	break;
	
				case MotionEvent.ACTION_UP: 
				{
					if (!m_bWaitForPointerClear)
					{
						m_EventHandler.removeMessages(TOOLBAR_TIMER_EVENT_ID);
						m_EventHandler.removeMessages(TOUCH_DOWN_EVENT_ID);
						m_EventHandler.removeMessages(DRAGGING_NOTIFICATION_EVENT_ID);
						
	                    // A click is sent for a host call or a tap with no move. Pans and zooms
	                    // clear m_bNoMoveRecieved without starting a host call, so they send
	                    // nothing.
	                    if (m_bInHostCall || m_bNoMoveRecieved) 
	                    {
	                    	if (m_bPossibleValidHostCall)                    	
	                    	{
			                    if (!m_bDownSendToHost)
			                    {
			                        m_bDownSendToHost = true;
			                        // This is a fast touch (touch but do not hold) so lets do the whole thing
			                        NativeInterface.Native_sendTouchEvent(LBUTTON_DOWN, (int)m_MotionStartingPointInHostCoords[0], (int)m_MotionStartingPointInHostCoords[1]);
			                    }

			                    CurMotionPoint = new float[2];
			                    float[] CurMotionPointInHostCoords = new float[2];
	                    	
			                    CurMotionPoint[0] = event.getX();
			                    CurMotionPoint[1] = event.getY();
			                    
				                // Jitter check
								// If the pointer is really close to the originaltouch down  
				                // location then assume that the position has not moved and use
				                // the original position for the up.
			                    if ((Math.abs(CurMotionPoint[0] - m_MotionStartingPoint[0]) < CLICK_ERROR_RANGE) &&
			                    	(Math.abs(CurMotionPoint[1] - m_MotionStartingPoint[1]) < CLICK_ERROR_RANGE)) 
			                    {
		                    		 CurMotionPoint[0] = m_MotionStartingPoint[0];
		                    		 CurMotionPoint[1] = m_MotionStartingPoint[1];
			                    }
			            		m_InverseMatrix.mapPoints(CurMotionPointInHostCoords, CurMotionPoint);			                    
			                    NativeInterface.Native_sendTouchEvent(LBUTTON_UP, (int)CurMotionPointInHostCoords[0], (int)CurMotionPointInHostCoords[1]);     				                
			                    m_Owner.showDraggingNotification(false);
	                    	}
	                    }	
					}
					
					
					if (m_bInPanGesture)
					{
						m_bInPanGesture = false;
						invalidate();						
					}
					
					
					
		            // This runs even while waiting for pointers to clear, and ends that wait.
		            // m_bInScrollWheel and m_bRightClickPossible are reset on the next ACTION_DOWN
		            // instead.
		            m_bInHostCall = false;
		            m_bPossibleValidHostCall = true;
		            m_bInZoomGesture = false;
		            m_bInPanGesture = false;
		            m_bNoMoveRecieved = true;
		            m_bDownSendToHost = false;
		            m_bWaitForPointerClear = false;
		            m_bShownDraggingNotification = false;              
					
				}
	            break;
	
				case MotionEvent.ACTION_POINTER_UP: 
				{
					m_EventHandler.removeMessages(TOOLBAR_TIMER_EVENT_ID);
					m_EventHandler.removeMessages(TOUCH_DOWN_EVENT_ID);
					
	                // Lifting one finger ends a zoom or scroll and ignores the remaining finger
	                // until all fingers are up. Otherwise the remaining finger would become a pan
	                // measured from the original touch-down point.
	                if (m_bInZoomGesture)
	                {
	                	m_bInZoomGesture = false;					
						m_bWaitForPointerClear = true;
	                }
	                else if (m_bInScrollWheel)
	                {
						m_EventHandler.removeMessages(SCROLLING_NOTIFICATION_EVENT_ID);
	                	m_bInScrollWheel = false;
						m_bWaitForPointerClear = true;
						if (m_bShownScrollingNotification)
						{
							m_Owner.showScrollingNotification(false, false);
							m_bShownScrollingNotification = false;
						}
	                }
	                else
	                {
	                    // If it is possible this is a right mouse click, process it as such.
	                    if (!m_bWaitForPointerClear && m_bPossibleValidHostCall && m_bRightClickPossible)
	                    {
							m_bWaitForPointerClear = true;
	                        if (!m_bDownSendToHost)
	                        {
	                        	m_bInHostCall = true;
                                m_bDownSendToHost = true;
                                NativeInterface.Native_sendTouchEvent(RBUTTON_DOWN, (int)m_RightClickStartingPointInHostCoords[0], (int)m_RightClickStartingPointInHostCoords[1]);
	                        }

	                        CurMotionPoint = new float[2];
		                    float[] CurMotionPointInHostCoords = new float[2];		                    
		                    
		                    CurMotionPoint[0] = (event.getX(0) < event.getX(1)) ? event.getX(0) :  event.getX(1);
		                    CurMotionPoint[1] = (event.getX(0) < event.getX(1)) ? event.getY(0) :  event.getY(1);
		                    
		            		m_InverseMatrix.mapPoints(CurMotionPointInHostCoords, CurMotionPoint);			                    
		                    NativeInterface.Native_sendTouchEvent(RBUTTON_UP, (int)CurMotionPointInHostCoords[0], (int)CurMotionPointInHostCoords[1]);     				              
	                    }
	                }				
				}
	            break;
	            
	        	default:
	        	break;			
		}
		
		
		// Every event is consumed so that this view receives the whole gesture stream.
		return true;
	}

	public void on9(boolean isDown)
	{
		m_bModifierKeyDown = isDown;
	}

	@Override	
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		int action = event.getAction();
		int flags = event.getFlags();
		int metaState = 0;
		int unicodeChar = 0;
	    String sCharacters = new String("");

		// ACTION_MULTIPLE with KEYCODE_UNKNOWN carries a character string instead of a key code.
		// Every other event sends an empty string.
		if ((action == KeyEvent.ACTION_MULTIPLE) && (keyCode == KeyEvent.KEYCODE_UNKNOWN))
			sCharacters = event.getCharacters();
		
		metaState = event.getMetaState(); 
		metaState = KeyEvent.normalizeMetaState(metaState);
		// The meta state is normalized and masked to modifier keys, which drops lock states such
		// as caps lock.
		metaState &= KeyEvent.getModifierMetaStateMask();
	    unicodeChar = event.getUnicodeChar();
	        
	    // This is true only when the latest key event, down or up, was KEYCODE_9. Any other key
	    // clears it.
	    this.m_bModifierKeyDown = (keyCode == KeyEvent.KEYCODE_9);
	    
		NativeInterface.Native_sendKeyEvent(keyCode, action, flags, metaState, unicodeChar, sCharacters);
	    
		// If a key has reached the end of its life, clear all the toggles
		if ( ((action == KeyEvent.ACTION_UP) && (flags != KeyEvent.FLAG_CANCELED)) || ((action == KeyEvent.ACTION_MULTIPLE) && (keyCode == KeyEvent.KEYCODE_UNKNOWN))  )
		{
			UIHostConnecter.m_GGKeyboardExtensionView.clearToggles();
		}	    
		
	    
	    return true;
	}
		

	
	private float spacing(MotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) 
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Bounds for m_Matrix after a pan or zoom. A scale above MAX_SCALE is cut to MAX_SCALE. If the
	 * image would be smaller than the view in both dimensions, the scale is raised to fit: bitmap
	 * 800x600 in a 1000x900 view gives min(1.25, 1.5) = 1.25. Each translation may leave at most
	 * 100 px of empty margin at either edge. Bitmap width 800 at scale 2 in a 1000 px view allows
	 * MTRANS_X from -700 to 100.
	 */
	private void checkMatrixLimits(boolean bIgnoreMove)
	{
	    // If the Bitmap is smaller in the X and Y dimentions than the view,
	    // center it, otherwise dont
		// If the Bitmap is scaled larger than is reasonable, limit the scale
		float[] matrixValues = new float[9];
		m_Matrix.getValues(matrixValues);		
		
		float CurXScale = matrixValues[Matrix.MSCALE_X];
		float MatrixX1 = matrixValues[Matrix.MTRANS_X];
		float MatrixY1 = matrixValues[Matrix.MTRANS_Y];
		
		if (CurXScale > MAX_SCALE)
		{
			matrixValues[Matrix.MSCALE_X] = MAX_SCALE;
			matrixValues[Matrix.MSCALE_Y] = MAX_SCALE;
			// Only a pinch goes past MAX_SCALE, so the translation is scaled back about its mid
			// point too, and the clamps below work on the cut values.
			MatrixX1 = matrixValues[Matrix.MTRANS_X] = m_midEventPoint.x - (m_midEventPoint.x - MatrixX1) * MAX_SCALE / CurXScale;
			MatrixY1 = matrixValues[Matrix.MTRANS_Y] = m_midEventPoint.y - (m_midEventPoint.y - MatrixY1) * MAX_SCALE / CurXScale;
			CurXScale = MAX_SCALE;

			m_bPanLimitHit = true;
		}
		else
		{
			if (((m_Width *CurXScale) < getWidth()) && ((m_Height *CurXScale) < getHeight()))
			{
				float ScaleX = getWidth() / (float)m_Width;
				float ScaleY = getHeight() / (float)m_Height;
				
				CurXScale = (ScaleX < ScaleY) ? ScaleX : ScaleY;
				matrixValues[Matrix.MSCALE_X] = CurXScale;
				matrixValues[Matrix.MSCALE_Y] = CurXScale;
			}
				
		}
		
		// With bIgnoreMove true, content narrower than the view is centred instead of clamped.
		// Both clamps test the translation as it was before either clamp.
		if (((m_Width * CurXScale) >= getWidth()) || !bIgnoreMove)
		{
		    if ((MatrixX1) > 100)
		    {
		    	matrixValues[Matrix.MTRANS_X] = 100;
		    }
		    
		    if (MatrixX1 < -((m_Width * CurXScale) - (getWidth() - 100)))
		    {
		    	matrixValues[Matrix.MTRANS_X] = -((m_Width * CurXScale) - (getWidth() - 100));
		    }
		}
		else
		{
	    	matrixValues[Matrix.MTRANS_X] = (getWidth() - (m_Width * CurXScale)) / 2;
		}
		
		if (((m_Height * CurXScale) >= getHeight()) || !bIgnoreMove)
		{		
		    if ((MatrixY1) > 100)
		    {
		    	matrixValues[Matrix.MTRANS_Y] = 100;
		    }
	
		    if (MatrixY1 < -((m_Height * CurXScale) - (getHeight() - 100)))
		    {
		    	matrixValues[Matrix.MTRANS_Y] = -((m_Height * CurXScale) - (getHeight() - 100));
		    }
		}
		else
		{
	    	matrixValues[Matrix.MTRANS_Y] = (getHeight() - (m_Height * CurXScale)) / 2;	
		}
		
		m_Matrix.setValues(matrixValues);
	}
	
	
	// Handle invalidates from the host computer in the view of the host
	public void invalidateFromHost(int nLeft, int nTop, int nRight, int nBottom)
	{
		m_Owner.connected();
		
		float [] in = new float[4];
		
		in[0] = nLeft;
		in[1] = nTop;
		// Right and bottom are padded by 5 host pixels before mapping, so scaling and truncation
		// to int do not leave the edge pixels stale. For example, host (10,10,20,20) at scale 2
		// with no translation invalidates (20,20,50,50).
		in[2] = nRight + 5;
		in[3] = nBottom + 5;
		m_Matrix.mapPoints(in);
		
		this.invalidate((int)in[0], (int)in[1], (int)in[2], (int)in[3]);		
	}
	
	
	// Hangle the auto zooming
	public void zoomRect(int nLeft, int nTop, int nRight, int nBottom)
	{
		// Auto-zoom is skipped during a host drag or hold, so the view does not move under the
		// finger.
		if (m_bIsAutoZoom && !m_bInHostCall)
		{
			// Is this within limits, or does it make any sense at all.. if not make it 0 
			if ((nLeft > m_Width) || (nTop > m_Height) || (nRight < 0) || (nBottom < 0))
			{
				nLeft = 0;
				nTop = 0;
				nRight = m_Width;
				nBottom = m_Height;
			}
			
			if (nLeft < 0)
				nLeft = 0;
			
			if (nTop < 0)
				nTop = 0;
			
			if (nRight > m_Width)
				nRight = m_Width;
			
			if (nBottom > m_Height)
				nBottom = m_Height;
			
			if ((nLeft > nRight) || (nTop > nBottom))
			{
				nLeft = 0;
				nTop = 0;
				nRight = m_Width;
				nBottom = m_Height;				
			}
			

			m_bIsAutoZoomed = true;
			
			// The rectangle is kept so that onSizeChanged can redo the zoom for the new view size.
			m_AutoZoomX1 = nLeft;
			m_AutoZoomY1 = nTop;
			m_AutoZoomX2 = nRight;
			m_AutoZoomY2 = nBottom;
			
			float newScale = 0;
			// A 20 px margin is added on each side, 40 in total. The translation below subtracts
			// the same 20 from nLeft and nTop.
			float width = nRight - nLeft + 40;
			float height = nBottom - nTop + 40;
			
			float viewwidth = getWidth();
			float viewheight = getHeight();
			
		
			// Calculate zoom level and translations
			float zoomLevelWidth = viewwidth / width;
			float zoomLevelHeight = viewheight / height;
			
			// The chosen scale makes the padded rectangle fit both dimensions. For example,
			// 440x240 in a 1000x600 view gives widths 2.27 and 2.5. Height at 2.27 is about 545,
			// under 600. Width at 2.5 is 1100, over 1000. So the scale is 2.27, which is then
			// capped at MAX_SCALE or raised to fit the whole bitmap.
			if (zoomLevelWidth*height > viewheight)
				newScale = zoomLevelHeight;
			else if (zoomLevelHeight*width > viewwidth)
				newScale = zoomLevelWidth;
			else 
				newScale = (zoomLevelWidth > zoomLevelHeight) ? zoomLevelWidth : zoomLevelHeight;

			if (newScale > MAX_SCALE)
			{
				newScale = MAX_SCALE; 
			}
			else 
			{
				if (((m_Width *newScale) < getWidth()) && ((m_Height *newScale) < getHeight()))
				{
					float ScaleX = getWidth() / (float)m_Width;
					float ScaleY = getHeight() / (float)m_Height;					
					newScale = (ScaleX < ScaleY) ? ScaleX : ScaleY;
				}
					
			}		
			
			float xTranslate = 0;
			float yTranslate = 0;
			// The padded rectangle is centred when the bitmap overflows the view, otherwise the
			// whole bitmap is centred. With nLeft 100 and scale 2.27 filling 1000 px, xTranslate
			// is about -182.
			if ((m_Width * newScale) > getWidth())
				xTranslate = -((nLeft - 20.0f) *newScale - (getWidth() - (width*newScale)) / 2 );
			else
				xTranslate = (getWidth() - (m_Width * newScale)) / 2;
			
			if ((m_Height * newScale) > getHeight())
				yTranslate = -((nTop - 20.0f) *newScale - (getHeight() - (height*newScale)) / 2 );
			else
				yTranslate = (getHeight() - (m_Height * newScale)) / 2;					
			
			// Resetting first leaves skew and perspective at identity before the scale and
			// translation are written.
			m_Matrix.reset();
			
			float[] matrixValues = new float[9];
			m_Matrix.getValues(matrixValues);
			matrixValues[Matrix.MSCALE_X] = newScale;
			matrixValues[Matrix.MSCALE_Y] = newScale;
			matrixValues[Matrix.MTRANS_X] = xTranslate;
			matrixValues[Matrix.MTRANS_Y] = yTranslate;			
			m_Matrix.setValues(matrixValues);
			m_bFirstDraw = false;
			this.invalidate();
		}

	}

	
	// Reset thw zoom level to the correct, centered, zoom level
	public void resetZoom()
	{
		float xTranslate = 0;
		float yTranslate = 0;

		
		m_Matrix.reset();

		
		// resetZoom centres the bitmap at scale 1. Integer division drops half a pixel on odd
		// differences.
		if (m_Width > getWidth())
			xTranslate = -((m_Width - getWidth()) / 2);
		else
			xTranslate = (getWidth() - m_Width) / 2;			
		
		if (m_Height > getHeight())
			yTranslate = -((m_Height - getHeight()) / 2);
		else
			yTranslate = (getHeight() - m_Height) / 2;					
		
		m_Matrix.setTranslate(xTranslate, yTranslate);
		
		m_bIsAutoZoomed = false;
		m_bFirstDraw = false;
		this.invalidate();
	}

	
	// Toggle the autozoom feature on and off
	public void toggleAutoZoom()
	{
		m_bIsAutoZoom = !m_bIsAutoZoom;
	}

	// toggle the keyboard drawer
	public void toggleKeyboard()
	{
	        if (m_bIsKeyboardShowing == false)
	        {		       
				 InputMethodManager mgr = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
				 mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	        }
	        else 
	        {	        
	               // force it closed
					 InputMethodManager mgr = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
					 mgr.hideSoftInputFromWindow(getWindowToken(), 0);
	        }
	        
	}
	
	
	// Handle events from the event handler
	public void eventSignal(int Id)
	{	
		switch(Id)
		{
		case TOOLBAR_TIMER_EVENT_ID:
            m_Owner.showToolbar();			
		break;
		
		case TOUCH_DOWN_EVENT_ID:
		{
	        // This fires after 2 s held without passing the 10 px jitter check, because only a
	        // real move cancels it. Setting m_bInHostCall makes later moves go to the host as
	        // TOUCH_MOTION. With two fingers down, the right button is pressed instead.
	        m_bDownSendToHost = true;
	        m_bInHostCall = true;
	        
	        if (m_bRightClickPossible)
	            NativeInterface.Native_sendTouchEvent(RBUTTON_DOWN, (int)m_RightClickStartingPointInHostCoords[0], (int)m_RightClickStartingPointInHostCoords[1]);
	        else
	            NativeInterface.Native_sendTouchEvent(LBUTTON_DOWN, (int)m_MotionStartingPointInHostCoords[0], (int)m_MotionStartingPointInHostCoords[1]);                  	    
		}
		break;
		
		case DRAGGING_NOTIFICATION_EVENT_ID:
			m_Owner.showDraggingNotification(false);	               	  
		break;
		
		case SCROLLING_NOTIFICATION_EVENT_ID:
			m_Owner.showScrollingNotification(false, false);	               	  
		break;	

		case KEYBOARD_VISIBILITY_CHANGE_EVENT_ID:
			if (m_bIsKeyboardShowing)
				m_Owner.showKeyboardExtension();
			else
				m_Owner.hideKeyboardExtension();
		break;	
		
		case KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT_ID:
			m_bExpectingWindowSizeChange = false;				
		break;	
		
		case SESSION_READY_EVENT_ID:
			// onMeasure may post this message many times. m_bSessionStarted makes bitmap creation
			// and the connection start happen once only. The bitmap takes the view size at that
			// moment, at least 100 each way, at 4 bytes per pixel, so 1280x800 is about 4 MB.
			if (!m_bSessionStarted)
			{
			    m_Width = this.getWidth();
			    m_Height = this.getHeight();
			    if (m_Width != 0 && m_Height != 0)
			    {
			    	// Limit the dimentions
					m_Width = (m_Width < 100) ? 100 : m_Width;
					m_Height = (m_Height < 100) ? 100 : m_Height;
					
			        System.gc();
			        m_Bitmap = Bitmap.createBitmap(m_Width, m_Height, Bitmap.Config.ARGB_8888);
			        
			        // Lets get the session started!!!
			        m_Owner.StartConnectionThread();
			        m_bSessionStarted = true;
			        m_Matrix.reset();
			        invalidate();			        
			    }
			}
		break;	

	
		case CLEAR_BITMAP_EVENT_ID:
			if (m_Bitmap != null)
			{
				// clearBitmap only posts a message, so the erase runs here on the main looper
				// thread.
				m_Bitmap.eraseColor(Color.TRANSPARENT);
				invalidate();
			}
		break;	
	
		}
	}
		
	
	int m_AutoZoomX1;
	int m_AutoZoomY1;
	int m_AutoZoomX2;
	int m_AutoZoomY2;
	
	// Handle to the previous spot a toutch event occurred
	PointF m_previousClickPos;
	long m_previousClickTime; 
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) 
	{
		// A rotation also resizes the view. This suppresses keyboard inference for the next size
		// change or for 500 ms.
		m_bExpectingWindowSizeChange = true;
		m_EventHandler.sendEmptyMessageDelayed(KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT_ID, KEYBOARD_WINDOW_SIZE_CHANGE_TIMEOUT);					
		super.onConfigurationChanged(newConfig);
	
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Keyboard state is inferred from resizes. Growth over 100 px with no shrink means hidden,
		// and a shrink over 100 px in either dimension means shown. For example, a height change
		// from 1200 to 700 marks it shown. This is skipped before the first draw and during an
		// expected change, and that expectation always ends with this call.
		if (!m_bFirstDraw && !m_bExpectingWindowSizeChange  )
		{
			// Detect the soft keyboard opening or closing from the size change
			if ( (oldw <= w) && (oldh <= h) )
			{
				if ( ((oldw < w) || (oldh < h)) &&
					( ((w - oldw) > 100) ||
				    	((h - oldh) > 100) ) )
				{	   
					m_bIsKeyboardShowing = false;
				}				
			}
			else if ( ((oldw - w) > 100) ||
	                  	((oldh - h) > 100) )
			{
				m_bIsKeyboardShowing = true;
			}
			
			UIHostConnecter.m_GGToolbarView.toggleKeyboardImage(m_bIsKeyboardShowing);
	        m_EventHandler.sendEmptyMessage(KEYBOARD_VISIBILITY_CHANGE_EVENT_ID);      
		}
		
		m_bExpectingWindowSizeChange = false;
		
		// A resize re-applies the auto-zoom rectangle, or else re-clamps with bIgnoreMove true so
		// that small content is re-centred.
		if (m_bIsAutoZoomed)
			zoomRect(m_AutoZoomX1, m_AutoZoomY1, m_AutoZoomX2, m_AutoZoomY2);
		else
		{
			if (!m_bFirstDraw)
			{
				checkMatrixLimits(true);
				
			}
		}
		
		this.invalidate();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The width is zero until layout. Every measure with a nonzero size posts another
		// SESSION_READY, and eventSignal ignores them once the session has started.
		if ((getWidth() != 0) && (getHeight() != 0) && (m_EventHandler != null) )
		{
	        m_EventHandler.sendEmptyMessageDelayed(SESSION_READY_EVENT_ID, SESSION_READY_DELAY);
		}
		
	}
}
