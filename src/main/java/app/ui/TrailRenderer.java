/*
 * Draws a trail of six copies of an image that chase the target widget's anchor point, taken from
 * its selector when it has one and otherwise from its bounds. Each paint moves the head a fraction
 * of the way toward the target, moves every other point onto the previous position of the point
 * ahead of it, and then draws them. resetTrail must run before the first paint. With more than one
 * frame, the image is treated as a horizontal strip and each point shows one clipped frame.
 */
package app.ui;

import game.GameUtil;
import game.menu.Size;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrailRenderer {
	private boolean enabled = true;
	private Image image;
	private int size = 6;
	private Size[] points = new Size[size];
	/**
	 * The head covers 1/easing of the remaining distance per paint: from x 160 toward 100 it goes
	 * to 130, 115, 108, then snaps once the step rounds to 0.
	 */
	private int easing = 2;
	private Widget target;
	private int tileWidth, tileHeight;
	private int frameCount = 1;
	
	/**
	 * Static, so every renderer shares one counter; it advances once per paint only when
	 * frameCount is not 1.
	 */
	private static int tick = 0;
	
	public TrailRenderer(String layout) {
		image = GameUtil.loadImage(layout);
		tileWidth = image.getWidth();
		tileHeight = image.getHeight();
	}
	
	public final void setTarget(Widget target) {
		if (this.target != target) {
			this.target = target;
		}
	}
	
	/**
	 * points hold nulls until this runs, so it must precede paint; every point restarts at (160,
	 * 120).
	 */
	public final void resetTrail(Widget q) {
		for (int i = 0; i < points.length; i++) {
			points[i] = new Size(160, 120);
		}
	}
	
	public final void paint(Graphics g) {
		if (!enabled) {
			return;
		}
		
		if (target != null) {
			short[] s;
			if (target == null || target.bounds == null) {
				s = new short[2];
				s[0] = 0;
				s[1] = 0;
			} else {
				if (target.selector != null) {
					s = target.selector.getAnchorPoint(3);
				} else {
					s = target.bounds.getAnchorPoint(3);
				}
			}
			
			//The head moves part of the way towards the target each frame
			final Size v = points[0];
			
			if (v.x != s[0]) {
				if ((s[0]-points[0].x)/easing == 0) {
					points[0].x = s[0];
				} else {
					points[0].x += (s[0]-points[0].x)/easing;
				}
			}
			
			if (points[0].y != s[1]) {
				if ((s[1]-points[0].y)/easing == 0) {
					points[0].y = s[1];
				} else {
					points[0].y += (s[1]-points[0].y)/easing;
				}
			}
			
			//Every other point follows the one before it
			for (int i = points.length-1; i > 0; i--) {
				final Size u = points[i];
				final Size t = points[i-1];
				
				if (u.x != t.x || u.y != t.y) {
					points[i].x = points[i-1].x;
					points[i].y = points[i-1].y;
				}
			}
		}
		
		if (frameCount != 1) {
			tick++;
			for (int i = points.length-1; i >= 0; i--) {
				if (i <= 0 || points[i].x != points[i-1].x || points[i].y != points[i-1].y) {
					g.setClip(points[i].x, points[i].y, tileWidth, tileHeight);
					// Points sitting on their predecessor are skipped so stacked copies draw once;
					// the strip shifts left by (tick + i) % frameCount tiles under a one-tile
					// clip, and the clip then returns to 320 by 240.
					g.drawImage(image, points[i].x-((tick+i)%frameCount)*tileWidth, points[i].y, 0);
					g.setClip(0, 0, 320, 240);
				}
			}
		} else {
			for (int i = points.length-1; i >= 0; i--) {
				g.drawImage(image, points[i].x, points[i].y, 0);
			}
		}
		
	}
}
