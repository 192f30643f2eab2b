/*
 * Polynomial long division of a Fraction. validateDivision must run first: it parses the numerator
 * and denominator into coefficient lists and checks that both use the same variable. divide then
 * consumes dividend, leaving the remainder in it. It returns divisor*quotient plus that remainder.
 * buildResult divides this back over the original denominator.
 */
package com.c.a.expr;

public class PolyDivider 
{
	ExprFactory factory = ExprFactory.getInstance();
	private Fraction division;
	Polynomial2 dividend = new Polynomial2();
	Polynomial2 divisor = new Polynomial2();
	Polynomial2 quotient = new Polynomial2();
	Polynomial2 remainder = new Polynomial2();

	public Expr divide() 
	{
		quotient.variable = dividend.variable;
		remainder.variable = dividend.variable;
		
		// The divisor's degree stays fixed, while the dividend shrinks on each pass.
		int dD = divisor.trimmedDegree();

		while ( true ) 
		{	
			int dDID = dividend.trimmedDegree();
			// What is left in dividend here is the remainder. It is appended only if any nonzero
			// coefficient remains.
			if ( dDID < dD )
			{
				Expr result = factory.product( divisor.toExpression(), quotient.toExpression());
				
				return dividend.trimmedDegree() >= 0 
						? factory.addition(result, dividend.toExpression())
						: result;
			}
			
			int power = dDID-dD;
			
			// For (x^2+3x+2)/(x+1), the first pass gives 1 at power 1 and leaves 2x+2. The second
			// gives 2 at power 0 and leaves nothing, so the result is (x+1)*(x+2).
			double qc = (Double)dividend.get(dDID) / (Double)divisor.get( dD );
				
			quotient.addTerm(qc, power, false);
			
			Polynomial2 term = (Polynomial2)divisor.clone();
			term.shiftUp( power );
			term.scale( qc );
			dividend.subtract( term );
		}
	}

	public String validateDivision(Expr subject) 
	{
		// subject must be division
		if ( ! (subject instanceof Fraction))
			return subject.toString()+": must be division";
		
		division = (Fraction)subject;
		
		try {
			// convert numerator to polynomial
			String error = dividend.fromExpression( division.left, false );
			// convert denominator to polynomial
			if ( error == null )
				error = divisor.fromExpression( division.right, false );
			if ( error != null )
				return error;
		} catch (Exception ex)
		{
			return ex.getMessage();
		}
		
		// Compares coefficient list lengths, which approximates the degrees before trimming.
		if ( divisor.self.size() > dividend.self.size() ) 
			return subject.toString()+": degree of denominator larger than enumerator";
		
		// both must have variables, such as x^3 each (at least)
		if ( dividend.variable == null )
			return dividend.toString() + ": must contain a variable";
		if ( divisor.variable == null )
			return divisor.toString() + ": must contain a variable";
		if ( ! dividend.variable.matches(divisor.variable))
			return subject.toString()+": top and bottom veriables to not match";
		
		return null;
	}

	public Expr buildResult() 
	{
		return factory.divide( divide(), division.right);
	}

}
