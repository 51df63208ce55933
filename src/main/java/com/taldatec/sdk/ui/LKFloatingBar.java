/*
 * Shows a draggable floating button as a system-alert overlay window, with a second overlay window
 * holding a toolbar that opens beside it. create builds the shared WindowManager.LayoutParams once
 * and then the view, whose constructor sizes the button and places the bar at a screen corner from
 * the display metrics; show and hide add and remove the two windows together. A drag moves the
 * button, and on release it snaps to the screen half under the finger, which also decides whether
 * the toolbar opens to its right or left. Tapping the button or a toolbar entry flips the open
 * state, and most entries run their action after the closing animation ends.
 */
package com.taldatec.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;

public class LKFloatingBar extends RelativeLayout
{
	/**
	 * Action a toolbar entry hands to toggleState so it runs when the close animation finishes.
	 */
	private interface ClickCallback
	{
		void onClick();
	}

	private static String TAG = "FloatingBar";
	/**
	 * Static, so it is created once in create and shared by every instance; positions written by
	 * one bar are seen by any other.
	 */
	private static WindowManager.LayoutParams m_wmParams = null;
	/**
	 * Shared the same way; the toolbar is its own overlay window, positioned next to the bar
	 * window.
	 */
	private static WindowManager.LayoutParams m_toolbarParams = null;
	/**
	 * Side in pixels of the square toggle button, also used as the bar's width when computing edge
	 * positions; replaced from ResourceManager in initParams.
	 */
	private static int FLOATING_BAR_HEIGHT = 100;
	public static enum POSITION
	{
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	private WindowManager m_windowManager;
	private ImageButton m_ToggleButton;
	private RelativeLayout m_toolbar;
	private View m_toolbar_content;
	private int DIRECTION_LEFT = 0;
	private int DIRECTION_RIGHT = 1;
	/**
	 * Docking side: left means the toolbar opens to the button's right, right means it opens to
	 * the button's left.
	 */
	private int m_direction = DIRECTION_LEFT;
	private int m_screenWidth = 0;
	private int m_screenHeight = 0;
	private float m_screenDensity = 0;
	private boolean m_toggleState = false; // false=close, true=open

	/**
	 * A tap on the toggle button opens or closes the toolbar with no follow-up action.
	 */
	View.OnClickListener m_toggleClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			toggleState(null);
		}
	};

	/**
	 * Last measured toolbar width, kept by the global layout listener and needed to place a
	 * right-docked toolbar to the left of the button.
	 */
	private int m_toolbarWidth = 0;
	private Context mContext;

	/**
	 * Order matters: initParams sets the button size used by createView, the WindowManager must
	 * exist before setupWindowLayout reads display metrics, and m_direction must be set before
	 * setupLayout picks the background. Only create calls this, after building the static params.
	 */
	private LKFloatingBar(Context context, POSITION position)
	{
		super(context);
		mContext = context;

		initParams();
		m_windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		setPadding(0, 0, 0, 0);
		
		if (position == POSITION.RIGHT_BOTTOM || position == POSITION.RIGHT_TOP){
			m_direction = DIRECTION_RIGHT;
		}
		
		createView();
		setupLayout();

		setupWindowLayout(position);

	}
	
	private static void initParams()
	{
		FLOATING_BAR_HEIGHT = ResourceManager.floating_bar_height;
	}
	


	/**
	 * Example on a 1080x1920 screen with a 100 pixel button: RIGHT_BOTTOM gives x=980, y=1820 and
	 * LEFT_BOTTOM gives 0, 1820; the default branch covers LEFT_TOP at 0, 0. Toolbar x and y are
	 * set later by updateToolbarParams.
	 */
	private void setupWindowLayout(POSITION position)
	{
		getSystemInfo();

		m_wmParams.width = LayoutParams.WRAP_CONTENT;
		m_wmParams.height = LayoutParams.WRAP_CONTENT;

		m_toolbarParams.width = LayoutParams.WRAP_CONTENT;
		m_toolbarParams.height = LayoutParams.WRAP_CONTENT;

		switch (position)
		{
		case LEFT_BOTTOM:
			m_wmParams.x = 0;
			m_wmParams.y = m_screenHeight - FLOATING_BAR_HEIGHT;
			break;
		case RIGHT_TOP:
			m_wmParams.x = m_screenWidth - FLOATING_BAR_HEIGHT;
			m_wmParams.y = 0;
			break;
		case RIGHT_BOTTOM:
			m_wmParams.x = m_screenWidth - FLOATING_BAR_HEIGHT;
			m_wmParams.y = m_screenHeight - FLOATING_BAR_HEIGHT;
			break;
		default:
			m_wmParams.x = 0;
			m_wmParams.y = 0;
			break;
		}
	}

	/**
	 * Screen width feeds the corner positions, the snap midpoint and the right-edge slide target;
	 * height feeds the bottom corners.
	 */
	private void getSystemInfo()
	{
		Display display = m_windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		m_screenHeight = outMetrics.heightPixels;
		m_screenWidth = outMetrics.widthPixels;
		m_screenDensity = outMetrics.density;
		
		Log.v(TAG, "Screen Size=(" + m_screenWidth
			+ ", " + m_screenHeight + ") " + m_screenDensity);
	}

	private void createView()
	{
		createToggleButton();
		createToolbar();
	}

	/**
	 * Called again from restorePosition because a drag can change the docking side.
	 */
	private void setupLayout()
	{
		if (m_direction == DIRECTION_LEFT)
		{
			m_toolbar_content
					.setBackgroundResource(ResourceManager.floating_toolbar_bg_left);
		} else
		{
			m_toolbar_content
					.setBackgroundResource(ResourceManager.floating_toolbar_bg_right);
		}
	}

	private void createToggleButton()
	{
		m_ToggleButton = new ImageButton(getContext());
		m_ToggleButton.setId(0xBABE0001);
		m_ToggleButton.setOnClickListener(m_toggleClickListener);
		m_ToggleButton.setPadding(0, 0, 0, 0);
		m_ToggleButton.setBackgroundColor(Color.TRANSPARENT);
		m_ToggleButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		m_ToggleButton.setImageResource(ResourceManager.floating_toggle_btn_bg);

		// Square button with no margins or padding, so the window edge lines up with the computed
		// edge positions.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				FLOATING_BAR_HEIGHT, FLOATING_BAR_HEIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 0, 0, 0);
		
		addView(m_ToggleButton, layoutParams);

	}
	

	/**
	 * Example: docked right at x=980 with a 400 pixel toolbar gives x=580, so the toolbar ends at
	 * the button's left edge; docked left at x=0 with a 100 pixel button gives x=100.
	 */
	private void updateToolbarParams()
	{
		m_toolbarParams.y = m_wmParams.y;
		if (m_direction == DIRECTION_LEFT)
		{
			m_toolbarParams.x = m_wmParams.x + FLOATING_BAR_HEIGHT;

		} else
		{
			m_toolbarParams.x = m_wmParams.x - m_toolbarWidth;
		}
		
		// updateViewLayout throws when the toolbar window is not added, for instance before show;
		// the failure is only logged.
		try
		{
			m_windowManager.updateViewLayout(m_toolbar, m_toolbarParams);
		} catch (Exception e)
		{
			Log.d("lk_sdk", "updateToolbarParams exception: " + e.getMessage());
		}
	}

	/**
	 * Moves the toolbar window beside the button first, then scales its content horizontally over
	 * 250 ms.
	 */
	private void showToolbar(boolean isShow, final ClickCallback clickCallback)
	{
		updateToolbarParams();

		ScaleAnimation animation;
		if (isShow)
		{
			// Shown before the opening animation; when closing, it is hidden only in the animation
			// listener.
			m_toolbar.setVisibility(View.VISIBLE);
			if (DIRECTION_LEFT == m_direction)
			{
				animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
			} else
			{
				// Pivot x is the toolbar width in pixels, so a right-docked toolbar grows and
				// shrinks toward its right edge beside the button; the left variant uses the
				// default pivot at its left edge.
				animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, m_toolbarWidth, 0);
			}

			animation.setDuration(250);
		} else
		{
			if (DIRECTION_LEFT == m_direction)
			{
				animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f);
			} else
			{
				animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, m_toolbarWidth, 0);
			}

			animation.setDuration(250);
			animation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Level 0 restores the button's idle image once the toolbar is gone.
					m_toolbar.setVisibility(View.INVISIBLE);
					m_ToggleButton.setImageLevel(0);
					
					// 在关闭Animation之后执行onClick事件
					if (clickCallback != null)
					{
						clickCallback.onClick();
					}
				}
			});
		}

		animation.setInterpolator(new AnticipateOvershootInterpolator());

		m_toolbar_content.startAnimation(animation);

	}
	
	/**
	 * The callback runs only after a close animation, so it is ignored when this call opens the
	 * toolbar.
	 */
	public void toggleState(ClickCallback clickCallback)
	{
		m_toggleState = !m_toggleState;
		toggleState(m_toggleState, clickCallback);
	}

	/**
	 * Animates only while both windows are shown; otherwise just the state and button image
	 * change. Opening sets level 3 when docked right and 2 when docked left; closing leaves the
	 * reset to the animation end.
	 */
	private void toggleState(boolean toggle, ClickCallback clickCallback)
	{
		m_toggleState = toggle;

		if (mIsShow){
			showToolbar(toggle, clickCallback);
		}
		
		if (toggle)
		{
			
			if (m_direction == DIRECTION_RIGHT){
				m_ToggleButton.setImageLevel(3);
			}else{
				m_ToggleButton.setImageLevel(2);
			}
		}

	}

	/**
	 * Builds the toolbar container, initially invisible, and wires each entry found by its tag in
	 * the inflated layout.
	 */
	private void createToolbar()
	{
		Log.i(TAG, "createToolbar");
		m_toolbar_content = inflate(getContext(),
				ResourceManager.floating_toolbar_layout, null);

		m_toolbar = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, FLOATING_BAR_HEIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 0, 0, 0);

		m_toolbar.setVisibility(View.INVISIBLE);
		m_toolbar.addView(m_toolbar_content, layoutParams);

		// A right-docked toolbar's position depends on its width, so each layout pass with a
		// changed width repositions the window and records the width; the first pass with an
		// unchanged width removes this listener.
		ViewTreeObserver vto = m_toolbar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (m_toolbarWidth != m_toolbar.getWidth())
				{
					try
					{
						updateToolbarParams();	
					} catch (Exception e)
					{
						Log.d(TAG, "onGlobalLayout updateToolbarParams:" + e.toString());
					}
					m_toolbarWidth = m_toolbar.getWidth();
				} else
				{
					try
					{
						m_toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} catch (Exception e)
					{
						Log.d(TAG, "onGlobalLayout removeGlobalOnLayoutListener:" + e.toString());
					}
				}
				Log.v(TAG, "Toolbar's width is " + m_toolbarWidth);
			}
		});

		// 消息
		View btn = m_toolbar_content.findViewWithTag("lk_sdk_floating_msg_btn");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The message entry shows its toast at once, then closes the toolbar without a
				// callback.
				PublicToolUtil.showToast("center", mContext.getResources().getString(ResourceManager.lk_sdk_no_message), getContext());
				toggleState(null);
			}
		});

		// 论坛
		btn = m_toolbar_content.findViewWithTag("lk_sdk_floating_forum_btn");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Forum, service and user center entries close the toolbar first; their callback
				// runs the platform call after the close animation.
				toggleState(new ClickCallback()
				{
					@Override
					public void onClick()
					{
						LKSdkPlatform.getInstance().forum(getContext());
					}
				});
			}
		});

		// 客服
		btn = m_toolbar_content.findViewWithTag("lk_sdk_floating_service_btn");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleState(new ClickCallback()
				{
					@Override
					public void onClick()
					{
						LKSdkPlatform.getInstance().service(getContext());
					}
				});
			}
		});

		// 用户中心
		btn = m_toolbar_content.findViewWithTag("lk_sdk_floating_usercenter_btn");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleState(new ClickCallback() {
					@Override
					public void onClick() {
						LKSdkPlatform.getInstance().userCenter(getContext());
					}
				});
			}
		});

		// 隐藏
		btn = m_toolbar_content.findViewWithTag("lk_sdk_floating_hide_btn");
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				toggleState(new ClickCallback() {
					@Override
					public void onClick() {
						// Hiding also stores false through setShowFloatBar.
						LKSdkPlatform.getInstance().hideFloatingBar();

						UserInforApplication.getInstance().setShowFloatBar(false);
					}
				});
			}
		});
	}

	/**
	 * While the toolbar is open nothing is intercepted, so its entries stay clickable. A down only
	 * records the raw point; a move more than 10 pixels on either axis from it returns true, after
	 * which onTouchEvent receives the rest of the gesture. Example: down at (200, 300), move to
	 * (205, 312) differs by 12 on y, so the drag starts.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();

		boolean bRet = false;

		if (m_toggleState)
		{
			return false;
		}

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			mPrevX = (int) ev.getRawX();
			mPrevY = (int) ev.getRawY();

			// Level 1 shows the pressed image while the finger is down.
			m_ToggleButton.setImageLevel(1);

			m_intercepted = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (m_intercepted)
			{
				bRet = true;
				break;
			}
			if (Math.abs(ev.getRawX() - mPrevX) > 10 || Math.abs(ev.getRawY() - mPrevY) > 10)
			{
				bRet = true;
				break;
			}

			break;

		case MotionEvent.ACTION_CANCEL:
			m_ToggleButton.setImageLevel(0);
			break;

		case MotionEvent.ACTION_UP:
			m_ToggleButton.setImageLevel(0);
			break;

		default:
			break;
		}

		return bRet;
	}

	private int mPrevX = 0;
	private int mPrevY = 0;

	private boolean m_intercepted = false;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_toggleState)
		{
			return super.onTouchEvent(event);
		}

		int action = event.getAction();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves the window by the finger's travel since the last event; the first delta is
			// measured from the down point stored in onInterceptTouchEvent. Example: window x=0,
			// previous raw x 200, current 260 gives x=60.
			updatePosition(m_wmParams.x + x - mPrevX, m_wmParams.y + y - mPrevY);
			mPrevX = x;
			mPrevY = y;
			break;

		case MotionEvent.ACTION_CANCEL:
			m_ToggleButton.setImageLevel(0);
			// Release or cancel snaps the bar to a side using the finger's raw x.
			restorePosition(x);
			break;

		case MotionEvent.ACTION_UP:
			m_ToggleButton.setImageLevel(0);
			restorePosition(x);
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	void printParams()
	{
	}

	/**
	 * Writes the new origin into the shared params, then pushes it to the window; on failure the
	 * trace is printed and the params keep the new values.
	 */
	private void updatePosition(int x, int y)
	{
		m_wmParams.x = x;
		m_wmParams.y = y;
		try
		{
			m_windowManager.updateViewLayout(this, m_wmParams);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Docked left: x = start*(1-ratio), so start 300 gives 150 at ratio 0.5 and 0 at ratio 1.
	 * Docked right on a 1080 pixel screen with a 100 pixel button: x = start + (980-start)*ratio,
	 * so start 300 gives 640 at 0.5 and 980 at 1. y stays unchanged.
	 */
	private WindowAnimation.AnimationCallback m_AnimationCallback = new WindowAnimation.AnimationCallback()
	{
		@Override
		public void callback(float ratio, int start)
		{
			int x;
			if (m_direction == DIRECTION_LEFT)
			{
				x = (int) (start * (1 - ratio));
			} else
			{
				x = (int) (start + (m_screenWidth - FLOATING_BAR_HEIGHT - start) * ratio);
			}
			updatePosition(x, m_wmParams.y);
		}
	};

	/**
	 * Side is the finger's raw x against half the screen width: on a 1080 pixel screen x=600 docks
	 * right and x=540 docks left. While closed the button slides there through WindowAnimation;
	 * while open the window jumps straight to the edge.
	 */
	private void restorePosition(float x)
	{
		if (x > m_screenWidth / 2)
		{
			m_direction = DIRECTION_RIGHT;
		} else
		{
			m_direction = DIRECTION_LEFT;
		}
		printParams();

		setupLayout();

		if (!m_toggleState)
		{
			// The slide starts from the window's current x, where the drag left it.
			WindowAnimation windowAnimation = new WindowAnimation(m_AnimationCallback, m_wmParams.x);
			m_ToggleButton.startAnimation(windowAnimation);

		} else
		{
			if (m_direction == DIRECTION_LEFT)
			{
				m_wmParams.x = 0;
			} else
			{
				m_wmParams.x = m_screenWidth - FLOATING_BAR_HEIGHT;
			}

			m_windowManager.updateViewLayout(this, m_wmParams);
		}
	}

	/**
	 * Builds the shared window parameters on first use only, then a new bar; synchronized so
	 * concurrent first calls do not both create them.
	 */
	public static synchronized LKFloatingBar create(Context context, POSITION position)
	{
		if (m_wmParams == null)
		{
			m_wmParams = new WindowManager.LayoutParams();
			// 设置window type
			m_wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

			// 设置图片格式，效果为背景透明
			m_wmParams.format = PixelFormat.RGBA_8888;

			// 设置Window flag
			m_wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			// 调整悬浮窗口至左上角
			m_wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		}

		if (m_toolbarParams == null)
		{
			m_toolbarParams = new WindowManager.LayoutParams();
			// 设置window type
			m_toolbarParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

			// 设置图片格式，效果为背景透明
			m_toolbarParams.format = PixelFormat.RGBA_8888;

			// 设置Window flag
			m_toolbarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			// 调整悬浮窗口至左上角
			m_toolbarParams.gravity = Gravity.LEFT | Gravity.TOP;
		}

		LKFloatingBar floatingBar = new LKFloatingBar(context, position);

		return floatingBar;
	}

	private boolean mIsShow = false;

	/**
	 * The flag keeps the same two views from being added again.
	 */
	public synchronized void show()
	{
		if (!mIsShow)
		{
			m_windowManager.addView(this, m_wmParams);
			m_windowManager.addView(m_toolbar, m_toolbarParams);
			mIsShow = true;
		}

	}

	/**
	 * After this, toggleState stops animating because mIsShow is false.
	 */
	public synchronized void hide()
	{
		if (mIsShow)
		{
			m_windowManager.removeView(this);
			m_windowManager.removeView(m_toolbar);

		}
		mIsShow = false;
	}

	public boolean isShowing()
	{
		return mIsShow;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
