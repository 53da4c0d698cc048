package com.lorlevo.app.widget.niftynotification;

/**
 * How a NiftyNotificationView banner comes and goes: standard slides in from the top of its
 * container, stays a while and slides back out.
 */
public enum Effects {
	standard(400, 3000);

	/** length of the slide in / out, ms */
	final int animationDuration;
	/** how long the banner stays, ms */
	final int displayDuration;

	Effects(int animationDuration, int displayDuration) {
		this.animationDuration = animationDuration;
		this.displayDuration = displayDuration;
	}
}
