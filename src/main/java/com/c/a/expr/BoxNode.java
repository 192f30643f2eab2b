/*
 * Package-private prefix node with only a no-argument constructor.
 */
package com.c.a.expr;

class BoxNode extends PrefixOp {
	
	BoxNode()
	{
		
	}
}
