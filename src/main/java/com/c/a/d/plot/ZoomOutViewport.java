package com.c.a.d.plot;

import com.cymero.expr.Renderer;

/**
 * Allows 'zooming out' on a viewport by just resetting its scales with a factor
 * of 2
 * 
 */
class ZoomOutViewport extends Viewport
{
	/**
	 * Viewport this will zoom out
	 */
	private Viewport target;

	/**
	 * The Viewport constructor calls the overridden reset() before target is assigned. That call
	 * only sees a null target and clears dragMode.
	 */
	public ZoomOutViewport(Viewport target)
	{
		this.target = target;
	}

	/* (non-Javadoc)
	 * @see com.c.a.d.plot.Viewport#reset()
	 */
	@Override
	public void reset()
	{
		if(this.target != null)
		{
			// Doubling the extents while halving the scales keeps the axis screen length. xMax 1
			// at scale 100 is 100 px, and 2 at scale 50 is also 100 px.
			this.target.xMin *= 2;
			target.xMax *= 2;
			this.target.yMax *= 2;
			this.target.yMin *= 2;
			this.target.xScale /= 2;
			this.target.yScale /= 2;
			// This sets the target's flag so the target is re-centered.
			this.target.autoCenter = true;
		}
		this.dragMode = DragMode.off;
	}

	/* (non-Javadoc)
	 * @see com.c.a.d.plot.Viewport#drag(float, float, float, float)
	 */
	@Override
	public void drag(float x, float y, float dx, float dy)
	{
	}

	/* (non-Javadoc)
	 * @see com.c.a.d.plot.Viewport#draw(com.cymero.expr.Renderer, int)
	 */
	@Override
	public void draw(Renderer renderer, int gap)
	{
	}

	/* (non-Javadoc)
	 * @see com.c.a.d.plot.Viewport#contains(float, float)
	 */
	@Override
	public boolean contains(float x, float y)
	{
		// Never claims a point as plot area, and drag and draw do nothing, so this viewport only
		// acts through reset().
		return false;
	}

}
