/*
 * Viewport that doubles as a one-value slider. sliderValue is drawn as a triangle at
 * originX+sliderValue*xScale on the line at originY, and dragging the triangle changes the value
 * in data units. Hit tests try the triangle first and then the viewport's own handles. reset
 * clamps the value and release truncates it, and both notify changeNotifier listeners.
 */
package com.c.a.d.plot;

import com.book.core.Notifier;
import com.cymero.expr.Renderer;

class SliderHandle extends Viewport
{
	double sliderValue=0;
	public Notifier changeNotifier=new Notifier();
	public boolean enabled=true;
	
	public SliderHandle() {
		// no-op
	}
	
	/**
	 * Apex at (xc,yc), with the base 20 wide at yc+10.
	 */
	private void drawHandle(Renderer b,float xc,float yc) {
		if (enabled) {
			// draw a triangle icon to represent a slider
			b.drawLine(xc,yc,xc+10,yc+10);
			b.drawLine(xc+10,yc+10,xc-10,yc+10);
			b.drawLine(xc-10,yc+10,xc,yc);
		}
	}

	private boolean hitXScaleBar(float x,float y) {
		if (!enabled) return false;
		
		// Hit box is centered on the triangle's screen x and on originY, extending hitHalfWidth
		// and hitHalfHeight to each side.
		float cx=(float)(originX+sliderValue*xScale);
		return cx-hitHalfWidth<x && x<cx+hitHalfWidth
					&& originY-hitHalfHeight<y && y<originY+hitHalfHeight;
	}
	
	@Override
	public void reset() {
		super.reset();
		yMax=0.1F;
		yMin=-0.1F;
		// The value is clamped into xMin..xMax only when changeNotifier exists. For example, 12 in
		// a range of -10..10 becomes 10.
		if (changeNotifier!=null) {
			sliderValue=Math.min(sliderValue,xMax);
			sliderValue=Math.max(sliderValue,xMin);
			changeNotifier.notifyListeners(this);
		}
	}
	
	@Override
	public void drag(float px,float py,float deltaX,float deltaY) {
		if (dragMode==DragMode.value) {
			// Screen delta divided by scale gives data units, so a 40-pixel drag at xScale 20 adds
			// 2.
			sliderValue+=deltaX/xScale;
		} else {
			super.drag(px,py,deltaX,deltaY);
		}
	}
	
	public void configure(int labelWidth,float f) {
		// round up to the next multiple of 100
		originX=(float)Math.floor((Math.abs(xMin*xScale)+labelWidth+99)/100)*100;
		originY=f;
		autoCenter=true;
	}

	@Override
	public void initCenter(Renderer lb) {
		if (autoCenter) {
			originX=lb.getWidth()/2;
		}
	}
	
	@Override
	public void draw(Renderer lb,int labelWidth) {
		super.draw(lb,labelWidth);
		float cx=(float)(originX+sliderValue*xScale);
		float cy=originY;
		// While the triangle is being dragged it is drawn in black, and the plot's color is
		// restored afterwards.
		if (dragMode==DragMode.value) {
			int color=lb.getColor();
			lb.setBlack();
			drawHandle(lb,cx,cy);
			lb.setColor(color);
		} else {
			drawHandle(lb,cx,cy);
		}
	}
	
	@Override
	public boolean contains(float px,float py) {
		// The horizontal extent covers the x range plus the hit margin. It is widened to reach the
		// triangle when the value lies outside the range.
		float minX=originX+xScale*xMin-hitHalfWidth;
		if (enabled && sliderValue<xMin) {
			minX=(float)(originX+xScale*sliderValue-hitHalfWidth);
		}
		float maxX=originX+xScale*xMax+hitHalfWidth;
		if (enabled && sliderValue>xMax) {
			maxX=(float)(originX+xScale*sliderValue+hitHalfWidth);
		}
		float minY=originY+yScale*yMax-hitHalfHeight;
		float maxY=originY+yScale*yMin+hitHalfHeight;
		
		return (px>=minX && px<=maxX && py>minY && py<maxY );
	}

	@Override
	public DragMode hitTest(float px,float py) {
		DragMode result;

		if (hitXScaleBar(px,py)) {
			result=DragMode.value;
		} else {
			result=super.hitTest(px,py);
			// Hits on the top or bottom handle are turned into origin moves for slider frames.
			if (result==DragMode.ytop || result==DragMode.ybottom) result=DragMode.origin;
		}
		
		return result;
	}
	
	@Override
	public void release() {
		super.release();
		// The cast truncates toward zero, so 2.37 becomes 2.3 and -2.37 becomes -2.3.
		sliderValue=(int)(sliderValue*10)/10.0; // truncate to one decimal place
		changeNotifier.notifyListeners(this);
	}
}
