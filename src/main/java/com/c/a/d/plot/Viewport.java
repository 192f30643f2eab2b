/*
 * Keeps the visible extents of a 2D plot and maps between world values and screen pixels by screen
 * = origin + scale * value and its inverse. hitTest reports which element, such as the origin, an
 * axis end or an axis bar, lies under a point; a caller stores that result in dragMode; drag then
 * applies pointer motion to origin, scale or extent, and release clears the mode. draw centres the
 * origin once when autoCenter is set, then draws both axes with power-of-ten ticks and labels.
 * drawHandles marks the element being dragged.
 */
package com.c.a.d.plot;

import com.cymero.expr.Renderer;

/**
 * Represents the geometry and current 2D view of the plot area. Manages
 * coordinate conversion between an x/y 'world' frame and a pixel based screen
 * frame.
 */
public class Viewport
{
	/**
	 * Axis extents in world units; drawing and hit tests convert them to pixels with origin +
	 * scale * value.
	 */
	public float xMin, yMin, xMax, yMax;
	/** origin point in screen coordinates */
	public float originX, originY;
	/** Scale of x axis i.e multiplier of units -> screen coords */
	public float xScale, 
	/** Scale of y axis */
	yScale;

	/** If true, the origin is centered in the renderer on the next draw */
	public boolean autoCenter= true;

	/**
	 * Half-size in pixels of every handle hit box, also used to size the drawn handle marks.
	 */
	protected int hitHalfWidth= 20;
	protected int hitHalfHeight= 20;

	/**
	 * hitTest does not set this, so callers must assign its result here before drag or drawHandles
	 * act.
	 */
	DragMode dragMode= DragMode.off;

	public Viewport()
	{
		xMin= yMin= -1.0f;
		xMax= yMax= 1.0f;
		xScale= 100f;
		// Negative so larger y values sit higher: world y 1 maps to 100 + (-100)(1) = 0, above the
		// origin at 100.
		yScale= -100f;
		originX= originY= 100f;

		reset();
	}

	public void reset()
	{
		xMin= yMin= -1.0f;
		xMax= yMax= 1.0f;
		xScale= 100f;
		yScale= -100f;
		originX= originY= 100f;
		autoCenter= true;
		dragMode= DragMode.off;
    }
    
    public void setHitSize(float factor)
    {
        // Truncates to int: factor 1.5 gives 30, while factor 0.04 gives 0 and collapses every hit
        // box.
        this.hitHalfWidth = (int)(factor * 20);
        this.hitHalfHeight = (int)(factor * 20);
    }
	
	public void release()
	{
		this.dragMode= DragMode.off;
	}

	/**
	 * apply transformation to view
	 */
	public void drag(float x, float y, float dx, float dy)
	{
		// x and y are the pointer position and dx, dy its motion; origin moves by the deltas,
		// while the extent modes put the edge directly under the pointer.
		switch(this.dragMode)
		{
		case origin:
			this.originX= originX + dx;
			this.originY= originY + dy;
			break;
			
		case xscale:
			// only rescale when outside the origin hit area
			if(x > this.originX + this.hitHalfWidth
					|| x < this.originX - this.hitHalfWidth)
			{
				// Excluding the origin band keeps oldValue away from zero, which the next line
				// divides by.
				float oldValue = xToValue(x);
				// Keeps the grabbed value under the pointer: origin 100, scale 100, pointer at 300
				// (value 2) moved 100 gives value 3 at 400, so scale becomes 3/2*100 = 150 and
				// value 2 now sits at pixel 400.
				this.xScale = xToValue(x + dx) / oldValue * this.xScale;
			}
			break;

		case yscale:
			// only rescale when outside the origin hit area
			if(y < this.originY - this.hitHalfHeight
					|| y > this.originY + this.hitHalfHeight)
			{
				float oldValue = yToValue(y);
				// Same rule as xscale; the ratio keeps yScale's sign while y and y + dy stay on
				// one side of the origin.
				this.yScale = yToValue(y + dy) / oldValue * this.yScale;
			}
			break;

		case xright:
			// Inverse of the screen mapping: pointer at 350 with origin 100 and scale 100 sets
			// xMax to 2.5.
			this.xMax = (x - this.originX) / this.xScale;
			break;

		case xleft:
			this.xMin= (x - this.originX) / this.xScale;
			break;

		case ytop:
			// With yScale negative, a pointer above the origin (smaller y) gives a positive yMax.
			this.yMax= (y - this.originY) / this.yScale;
			break;

		case ybottom:
			this.yMin= (y - this.originY) / this.yScale;
			break;

		default:
			break;
		}
	}

	/**
	 * Draws one line marking the handle for the current mode: the scale modes mark the pointer
	 * position, the extent modes mark the current axis end computed with the same mapping as draw.
	 */
	public void drawHandles(float x, float y, Renderer renderer)
	{
		float xmin = this.originX + this.xScale * this.xMin;
		float xmax = this.originX + this.xScale * this.xMax;
		float ymax = this.originY + this.yScale * this.yMax;
		float ymin = this.originY + this.yScale * this.yMin;

		switch(this.dragMode)
		{
		case origin:
			//draw origin handle
			renderer.drawLine(
					this.originX- this.hitHalfWidth, this.originY - this.hitHalfHeight,
					this.originX + this.hitHalfWidth, this.originY + this.hitHalfHeight);
			break;
		case xscale:
			renderer.drawLine(
					x - hitHalfWidth / 2, this.originY - this.hitHalfHeight,
					x + hitHalfWidth / 2, this.originY + this.hitHalfHeight);
			break;
		case yscale:
			renderer.drawLine(
					this.originX - this.hitHalfWidth, y - this.hitHalfHeight / 2,
					this.originX + this.hitHalfWidth, y + this.hitHalfHeight / 2);
			break;
		case xright:
			//draw x points
			renderer.drawLine(
					xmax - this.hitHalfWidth / 2, this.originY - this.hitHalfHeight,
					xmax + this.hitHalfWidth / 2, this.originY + this.hitHalfHeight);
			break;
		case xleft:
			renderer.drawLine(
					xmin - this.hitHalfWidth / 2, this.originY - this.hitHalfHeight,
					xmin + this.hitHalfWidth / 2, this.originY + this.hitHalfHeight);
			break;
		case ytop:
			renderer.drawLine(
					this.originX - this.hitHalfWidth, ymax - this.hitHalfHeight / 2,
					this.originX + this.hitHalfWidth, ymax + this.hitHalfHeight / 2);
			break;
		case ybottom:
			renderer.drawLine(
					this.originX - this.hitHalfWidth, ymin - this.hitHalfHeight / 2,
					this.originX + this.hitHalfWidth, ymin + this.hitHalfHeight / 2);
			break;
		default:
			break;
		}
	}

	public void initCenter(Renderer renderer)
	{
		if(this.autoCenter)
		{
			int wx= renderer.getWidth();
			int wy= renderer.getHeight();
			// Integer division: an 801-pixel-wide renderer puts the origin at 400.
			this.originX = wx / 2;
			this.originY = wy / 2;
			// Cleared so later draws keep a user-moved origin until reset or ZoomOutViewport sets
			// the flag again.
			this.autoCenter = false;
		}
	}
	
	public void draw(Renderer renderer, int gap)
	{
		// gap sets the label text size; centring runs first so nothing is placed using the stale
		// default origin.
		this.initCenter(renderer);
		renderer.setTextSize(gap);
		float tpos, width;
		String tstring;

		// Axis lines span only the current extents, not the whole renderer.
		renderer.drawLine(this.originX + this.xMin * this.xScale, this.originY,
				this.originX + this.xMax * this.xScale, this.originY);
		renderer.drawLine(this.originX, this.originY + this.yMax * this.yScale,
				this.originX, this.originY + this.yMin * this.yScale);

		//figure appropriate gap between tick labels based on magnitude of axis
		int axisStep = this.tickStep(this.xMax);
		if(axisStep > 0)
		{
			// Ticks at whole multiples of the step up to xMax: xMax 2.5 gives step 1 and ticks at
			// 1 and 2, while xMax 0.5 draws none since 1 > 0.5.
			for(int i= axisStep;i<= this.xMax;i+= axisStep)
			{
				tstring= i + "";
				width= renderer.measureText(tstring);
				renderer.drawText(tstring, this.originX + i * this.xScale - width / 2,
						this.originY + renderer.getTextSize() + 5);
				renderer.drawLine(this.originX + i * this.xScale, this.originY,
						this.originX + i * this.xScale, this.originY + 5);
			}
		}
		axisStep = this.tickStep(this.xMin);
		if(axisStep > 0)
		{
			// Negative side counts down from -step while still inside xMin, e.g. xMin -35 gives
			// step 10 and ticks at -10, -20 and -30.
			for(int i = -axisStep;i >= this.xMin;i-= axisStep)
			{
				tstring = i + "";
				width = renderer.measureText(tstring);
				renderer.drawText(tstring, this.originX + i * this.xScale - width / 2,
						this.originY + renderer.getTextSize() + 5);
				renderer.drawLine(this.originX + i * this.xScale, this.originY,
						this.originX + i * this.xScale, this.originY + 5);
			}
		}
		axisStep = this.tickStep(this.yMax);
		if(axisStep > 0)
		{
			for(int i= axisStep;i<= this.yMax;i+= axisStep)
			{
				tstring= i + "";
				tpos= renderer.measureText(tstring);
				// y labels end 5 pixels left of the axis and are shifted down by half the text
				// size from their tick.
				renderer.drawText(tstring, this.originX - tpos - 5.0f,
						this.originY + i * this.yScale + renderer.getTextSize() / 2.f);
				renderer.drawLine(this.originX - 5, this.originY + i * this.yScale,
						this.originX, this.originY + i * this.yScale);
			}
		}
		axisStep = this.tickStep(this.yMin);
		if(axisStep > 0)
		{
			renderer.setTextSize(gap);
			for(int i = -axisStep;i >= this.yMin;i-= axisStep)
			{
				tstring = i + "";
				tpos = renderer.measureText(tstring);
				renderer.drawText(tstring, this.originX - tpos - 5.0f,
						this.originY + i * this.yScale + renderer.getTextSize() / 2.f);
				renderer.drawLine(this.originX - 5, this.originY + i * this.yScale,
						this.originX, this.originY + i * this.yScale);
			}
		}
	}

	/** Test if the given point is within the plot bounds */
	public boolean contains(float x, float y)
	{
		// Bounds are the axis extents padded by the hit half-sizes; t uses yMax because yScale is
		// negative, so by default t = -20 and b = 220.
		float l= this.originX + this.xScale * this.xMin - this.hitHalfWidth;
		float r= this.originX + this.xScale * this.xMax + this.hitHalfWidth;
		float t= this.originY + this.yScale * this.yMax - this.hitHalfHeight;
		float b= this.originY + this.yScale * this.yMin + this.hitHalfHeight;
		return (x >= l && x <= r) && (y > t && y < b);
	}

	/**
	 * spacing between ticks for an axis extent: the largest power of ten not
	 * above its magnitude, or 1 below 1
	 */
	private int tickStep(float scale)
	{
		float magnitude= Math.abs(scale);
		int step= 0;
		if(magnitude >= 1)
		{
			// E.g. 250 gives floor(log10 250) = 2, then step 10^2 = 100.
			step= (int)Math.floor(Math.log10(magnitude));
			step= (int)Math.pow(10, step);
		}
		else
			step= 1;

		return step;
	}

	/**
	 * Test if given screen location is in the vicinity of a particular
	 * geometrical element of this viewport. This method does not recognize the
	 * 'value' dragmode.
	 * 
	 * @return non-null mode corresponding to the element
	 */
	public DragMode hitTest(float x, float y)
	{
		// Tests run in fixed priority so the first match wins where boxes overlap: the origin
		// beats both scale bars, which pass through it, and the axis-end handles beat the bars
		// they sit on.
		DragMode mode= DragMode.off;

		if(this.hitOrigin(x, y))
			mode= DragMode.origin;
		else if(this.hitXRight(x, y))
			mode= DragMode.xright;
		else if(this.hitXLeft(x, y))
			mode= DragMode.xleft;
		else if(this.hitYTop(x, y))
			mode= DragMode.ytop;
		else if(this.hitYBottom(x, y))
			mode= DragMode.ybottom;
		else if(this.hitYScaleBar(x,y))
			mode= DragMode.yscale;
		else if(this.hitXScaleBar(x,y))
			mode= DragMode.xscale;

		return mode;
	}

	private boolean hitOrigin(float x, float y)
	{
		// Open intervals: a point exactly hitHalfWidth from the origin misses.
		return x > (this.originX - this.hitHalfWidth)
				&& x < (this.originX + this.hitHalfWidth)
				&& y > (this.originY - this.hitHalfHeight)
				&& y < (this.originY + this.hitHalfHeight);
	}

	private boolean hitXRight(float x, float y)
	{
		// Box centred on the right end of the x axis, where drawHandles draws the xright mark.
		float xextent= this.originX + this.xScale * this.xMax;
		return x > (xextent - this.hitHalfWidth) && x < (xextent + this.hitHalfWidth)
				&& y > (this.originY - this.hitHalfHeight)
				&& y < (this.originY + this.hitHalfHeight);
	}

	private boolean hitXLeft(float x, float y)
	{
		float xextent= this.originX + this.xScale * this.xMin;
		return x > (xextent - this.hitHalfWidth) && x < (xextent + this.hitHalfWidth)
				&& y > (this.originY - this.hitHalfHeight)
				&& y < (this.originY + this.hitHalfHeight);
	}

	private boolean hitYTop(float x, float y)
	{
		float yextent= this.originY + this.yScale * this.yMax;
		return x > (originX - this.hitHalfWidth) && x < (this.originX + this.hitHalfWidth)
				&& y > (yextent - this.hitHalfHeight) && y < (yextent + this.hitHalfHeight);
	}

	private boolean hitYBottom(float x, float y)
	{
		float yextent= this.originY + this.yScale * this.yMin;
		return x > (this.originX - this.hitHalfWidth)
        && x < (this.originX + this.hitHalfWidth)
				&& y > (yextent - this.hitHalfHeight) && y < (yextent + this.hitHalfHeight);
	}
	
	private boolean hitYScaleBar(float x, float y)
	{
		float ytop = this.originY + this.yScale * this.yMax;
        float ybottom = this.originY + this.yScale * this.yMin;
		// The range ytop < y < ybottom is non-empty only while yScale is negative and yMax exceeds
		// yMin.
		return x > (this.originX - this.hitHalfWidth) && x < (this.originX + this.hitHalfWidth) 
            && y > ytop && y < ybottom;
	}
	
    private boolean hitXScaleBar(float x, float y)
	{
		float xleft = this.originX + this.xScale * this.xMin;
        float xright = this.originX + this.xScale * this.xMax;
		// Non-empty only while xScale is positive and xMin is below xMax.
		return  xleft < x && x < xright 
            && y > (this.originY - this.hitHalfHeight) && y < (this.originY + this.hitHalfHeight);
	}
	
	//v = (l - o)/s
	float xToValue(float pixel)
	{
		return (pixel - this.originX) / this.xScale;
	}
	
	float yToValue(float pixel)
	{
		// Inverse of originY + yScale * value; with defaults, pixel 0 gives (0 - 100) / -100 = 1.
		return (pixel - this.originY) / this.yScale;
	}
}
