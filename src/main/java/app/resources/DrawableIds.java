/*
 * Holds fixed integer ids for the app's notification drawables; the numbers only resolve if they
 * agree with the ids in the built resource table.
 */
package app.resources;

/**
 * This class contains the signature of the drawable in the generated file R.java
 */
public final class DrawableIds 
{
	public static final int ic_notification;
	public static final int notification_action_background = 2130968578;
	public static final int notification_bg = 2130968579;
	public static final int notification_bg_low = 2130968580;
	public static final int notification_bg_low_normal = 2130968581;
	public static final int notification_bg_low_pressed = 2130968582;
	public static final int notification_bg_normal = 2130968583;
	public static final int notification_bg_normal_pressed = 2130968584;
	public static final int notification_icon_background = 2130968585;
	public static final int notification_template_icon_bg = 2130968586;
	public static final int notification_template_icon_low_bg = 2130968587;
	public static final int notification_tile_bg = 2130968588;
	public static final int notify_panel_notification_icon_bg = 2130968589;

	/**
	 * Assigning the id here makes it a non-constant field, so other classes read it at run time
	 * instead of inlining it, and it cannot be a switch case label.
	 */
	static
	{
		ic_notification = 2130968577;
	}

}
