package com.c.a.expr;

/**
 * A variable that counts as real and is never symbolic.
 */
public class Constant extends Variable
{
	@Override
	public boolean isReal()
	{
		// Always real and never symbolic, whatever the binding.
		return true;
	}
	
	@Override
	public boolean accepts(FunctionDefinition def)
	{
		// Accepts only a definition whose head is also a Constant.
		return (def.left instanceof Constant) ? matches(
				(Constant) def.left) : false;
	}

	@Override
	public boolean isSymbolic()
	{
		return false;
	}
}
