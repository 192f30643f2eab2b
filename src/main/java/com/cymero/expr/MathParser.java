/*
 * Turns one line of typed text into an expression tree by recursive descent: parseText tokenizes
 * into a TokenStream, then parseSequence, parseFormula, parseConditional, parseBinary,
 * parsePrimary and parseAtom each handle one level and call down. Rule objects from the three
 * tables receive this parser and work on its tokenizer (DegreeRule advances it directly). The
 * tokenizer, the pendingClosers stack and conditionalDepth are fields reset by each parseText, so
 * one instance parses one text at a time, and every push onto pendingClosers is popped in a
 * finally block.
 */
package com.cymero.expr;

import com.book.core.TokenType;
import com.book.core.Tokenizer;
import com.c.a.expr.CompositeFunction;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprContainer;
import com.c.a.expr.ExprFactory;
import com.c.a.expr.FunctionDefinition;
import com.c.a.expr.FunctionKind;
import com.c.a.expr.IndexedExpr;
import com.c.a.expr.Integral2;
import com.c.a.expr.Matrix;
import com.c.a.expr.Parentheses;
import com.c.a.expr.Precedence;
import com.c.a.expr.SetExpr;
import com.c.a.expr.Symbol;
import com.c.a.expr.TrigFunction;
import com.c.a.expr.Tuple;
import com.c.a.expr.Variable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Operator-precedence parser from typed text to expressions. Prefix and primary tokens are looked
 * up in a table of ExprRule objects, postfix tokens in a table of NodeRule objects and binary
 * tokens in a table of Operator objects; the binary loop reduces with Operator.precedes. Every
 * failure leaves as an EvalException, which the parse methods throw without declaring it.
 */
public class MathParser
{
    // Fields

    public static ExprFactory factory = Expr.factory;

    /**
     * Built on the first getInstance call and then shared; each parse on it overwrites its
     * tokenizer and other parse state.
     */
    private static MathParser instance;

    /**
     * Replaced by each parseText call; rule classes read and advance it through this field.
     */
    public TokenStream tokenizer;

    /**
     * Keyed by token text. parseAtom uses an entry for an identifier-typed token only when
     * isKeyword accepts it, so a plain name never triggers a rule.
     */
    private final Hashtable<String, ExprRule> prefixRules = new Hashtable<String, ExprRule>();
    /**
     * Applied repeatedly by parsePrimary after an operand, gated by postfixApplies; '[', '{', '.'
     * and ':' appear here and in prefixRules, the prefix meaning at the start of an operand and
     * the postfix one after it.
     */
    private final Hashtable<String, NodeRule> postfixRules = new Hashtable<String, NodeRule>();
    /**
     * Operators of Precedence.low are taken only by parseFormula; parseBinary treats them as the
     * end of its run of operands.
     */
    private final Hashtable<String, Operator> binaryOperators = new Hashtable<String, Operator>();
    /**
     * A separate table from binaryOperators, so its precedences never take part in the binary
     * loop.
     */
    private final Hashtable<String, Operator> twoArgFunctions = new Hashtable<String, Operator>();

    /** Juxtaposition, as in 2x or 2 sin x. */
    private final Operator implicitProduct = new ReduceRule( "\u22c5", com.cymero.expr.Precedence.mul );

    /** Tokens that close a construct still open, so they must not start an implicit operand. */
    private final ArrayList<String> pendingClosers = new ArrayList<String>();

    /** Above zero inside the branches of c?a:b, where ':' separates instead of making a range. */
    private int conditionalDepth;

    // Constructors

    public MathParser()
    {
        ExprRule primary = new PrimaryRule();
        prefixRules.put( "+", primary );
        prefixRules.put( "-", new SignedTermRule() );
        prefixRules.put( "(", new ParenthesizedRule() );
        prefixRules.put( "[", new MatrixLiteralRule() );
        prefixRules.put( "{", new SetBodyRule() );
        // At the start of an operand '.' begins .{x} or .[x]; after a Variable the postfix '.'
        // entry is tried first.
        prefixRules.put( ".", new OptionalBracketsRule() );
        prefixRules.put( "|", new AbsoluteRule() );
        prefixRules.put( "\u2016", new NormRule() );
        prefixRules.put( "\u2308", new CeilRule() );
        prefixRules.put( "\u230a", new FloorRule() );
        prefixRules.put( "#", new CardinalityRule() );
        prefixRules.put( "\u221a", new SquareRule() );
        prefixRules.put( "\u222b", new IntegralRule() );
        prefixRules.put( "\u0257", new DerivativeRule() );
        prefixRules.put( "\u2202", new PartialDerivativeRule() );
        prefixRules.put( "\u2211", new SumRule2() );
        prefixRules.put( "\u220f", new ProductRule2() );
        prefixRules.put( "ln", new LogarithmRule() );
        // One rule instance is registered for both 'log' and 'root', and twoArgFunctions holds one
        // Operator per name, chosen by the current token.
        ExprRule twoArg = new TwoArgFunctionRule();
        prefixRules.put( "log", twoArg );
        prefixRules.put( "root", twoArg );
        ExprRule unary = new UnaryOpRule();
        prefixRules.put( "\u00ac", unary );
        prefixRules.put( "~", unary );
        prefixRules.put( "\u00b1", unary );
        prefixRules.put( "\u212e", new ConstantERule() );
        prefixRules.put( "\u026a", new UnitConstantRule() );
        prefixRules.put( "\u00d8", new EmptyTupleRule() );
        prefixRules.put( "\u00ab", new BracketLiteralRule() );
        prefixRules.put( "\u0288", new MappingListRule() );
        prefixRules.put( "?", new SubscriptPatternRule() );
        // '...' is read as an identifier, so isKeyword must list it for this rule to apply;
        // startsImplicitOperand refuses it as the start of a product.
        prefixRules.put( "...", new ConstantRule() );

        postfixRules.put( "!", new FactorNodeRule() );
        postfixRules.put( "\u00b0", new DegreeRule() );
        postfixRules.put( "\u0268", new SetRootNodeRule() );
        postfixRules.put( "\u0288", new WrappedNodeRule() );
        postfixRules.put( "[", new IndexingRule() );
        postfixRules.put( "{", new BraceApplicationRule() );
        postfixRules.put( ".", new DotApplicationRule() );
        // ':' builds ranges a:b, except inside the middle branch of c?a:b, where postfixApplies
        // switches it off.
        postfixRules.put( ":", new ColonRule() );

        // '*', '⋅' and '·' share one ProductRule instance; implicitProduct is a separate
        // ReduceRule with the same name and precedence.
        Operator product = new ProductRule( "\u22c5", com.cymero.expr.Precedence.mul );
        binaryOperators.put( "*", product );
        binaryOperators.put( "\u22c5", product );
        binaryOperators.put( "\u00b7", product );
        binaryOperators.put( "+", new SumRule( "+", com.cymero.expr.Precedence.add ) );
        binaryOperators.put( "/", new DivideRule( "/", com.cymero.expr.Precedence.mul ) );
        binaryOperators.put( "\u00f7", new FractionLayoutRule( "\u00f7", com.cymero.expr.Precedence.mul ) );
        binaryOperators.put( "\u00d7", new MultiplyRule( "\u00d7", com.cymero.expr.Precedence.mul ) );
        Operator power = new MatrixPowerRule( "^", com.cymero.expr.Precedence.exp );
        // Only '^' is marked right-associative in this constructor; every other operator keeps
        // whatever Operator sets by default.
        power.associativity = Associativity.right;
        binaryOperators.put( "^", power );
        addNamed( "-", com.cymero.expr.Precedence.add );
        addNamed( "\u00b1", com.cymero.expr.Precedence.add );
        addNamed( "\u2228", com.cymero.expr.Precedence.add );
        // '∧' is registered at the exponent level, the same as '^', while '∨' sits at the addition
        // level.
        addNamed( "\u2227", com.cymero.expr.Precedence.exp );
        addNamed( "\u2295", com.cymero.expr.Precedence.mul );
        addNamed( "\u2219", com.cymero.expr.Precedence.mul );
        addNamed( "\u00a6", com.cymero.expr.Precedence.mul );
        addNamed( "\u222a", com.cymero.expr.Precedence.set );
        addNamed( "\u2229", com.cymero.expr.Precedence.set );
        addNamed( "\\", com.cymero.expr.Precedence.set );
        addNamed( "=", com.cymero.expr.Precedence.rel );
        addNamed( "<", com.cymero.expr.Precedence.rel );
        addNamed( ">", com.cymero.expr.Precedence.rel );
        addNamed( "\u2264", com.cymero.expr.Precedence.rel );
        addNamed( "\u2265", com.cymero.expr.Precedence.rel );
        addNamed( "\u2260", com.cymero.expr.Precedence.rel );
        addNamed( "\u2208", com.cymero.expr.Precedence.rel );
        // '→' is the only binaryOperators entry at Precedence.low, so definitions and if-branches
        // c→v are built by parseFormula, not by the binary loop.
        addNamed( "\u2192", com.cymero.expr.Precedence.low );

        // Looked up only by name in parseTwoArgFunction, which applies them to exactly two parsed
        // arguments.
        twoArgFunctions.put( "log", new LogRule( "log", com.cymero.expr.Precedence.low ) );
        twoArgFunctions.put( "root", new SqrtRule( "root", com.cymero.expr.Precedence.low ) );
    }

    /**
     * NamedBinaryRule is built from the name alone, so its precedence is set on the field
     * afterwards, before it is stored.
     */
    private void addNamed( String name, com.cymero.expr.Precedence precedence )
    {
        Operator op = new NamedBinaryRule( name );
        op.precedence = precedence;
        binaryOperators.put( name, op );
    }

    /**
     * Returns the shared parser, building it and filling its tables on the first call.
     */
    public static MathParser getInstance()
    {
        if( instance == null )
        {
            instance = new MathParser();
        }
        return instance;
    }

    // Entry points

    /**
     * Parses a whole line. Equations, relations and definitions come back as they are; anything
     * else, rules included, is wrapped in a FormulaWrapper.
     */
    public Expr parseExpression( String text )
    {
        // Parsed exactly as parseStrict does; only the wrapping differs.
        Expr e = parseText( text );
        Precedence p = e.precedence();
        if( p == Precedence.definition || p == Precedence.equation || p == Precedence.relational )
        {
            return e;
        }
        // Anything else, including a lone number or a rule, goes inside a FormulaWrapper.
        return factory.formulaWrapper( e );
    }

    /**
     * Parses a whole line into the bare expression, never wrapped.
     */
    public Expr parseStrict( String text )
    {
        return parseText( text );
    }

    /**
     * Runs one parse from scratch: resets shared state, tokenizes, parses a sequence and requires
     * every token to be consumed.
     */
    private Expr parseText( String text )
    {
        // Null and blank input are refused before tokenizing, so an eof-only stream never reaches
        // parseAtom.
        if( text == null || text.trim().length() == 0 )
        {
            throw error( "empty expression" );
        }
        // Reset so nothing left from an earlier call on this shared instance can stop an implicit
        // product or the ':' range rule.
        pendingClosers.clear();
        conditionalDepth = 0;
        try
        {
            tokenizer = new TokenStream( text );
            Expr e = parseSequence();
            // Leftover tokens mean the grammar stopped early. For "a)" the parse ends at ')' and
            // reports an unbalanced bracket; a token no table knows gets "unknown symbol"; a known
            // token in the wrong place gets "unexpected".
            if( !tokenizer.atEnd() )
            {
                String t = tokenizer.current();
                if( t.equals( ")" ) || t.equals( "]" ) || t.equals( "}" ) )
                {
                    throw error( "unbalanced bracket: unexpected '" + t + "'" );
                }
                if( !isKnownToken( t ) )
                {
                    throw error( "unknown symbol '" + t + "'" );
                }
                throw error( "unexpected '" + t + "'" );
            }
            return e;
        }
        catch( Exception ex )
        {
            // An EvalException from error() passes through unchanged; any other exception, such as
            // one from a factory method, is reworded into an EvalException carrying its message
            // or, when that is null, its class name.
            if( ex instanceof EvalException )
            {
                throw sneaky( ex );
            }
            String msg = ex.getMessage();
            throw error( msg == null ? ex.getClass().getSimpleName() : msg );
        }
        catch( StackOverflowError ex )
        {
            // StackOverflowError is an Error, not an Exception, so the clause above misses it;
            // very deep nesting such as thousands of '(' lands here.
            throw error( "expression nested too deeply" );
        }
    }

    // Expression levels

    /**
     * A whole line: one expression, or expressions and «text» symbols in sequence, which make an
     * ExpressionSequence.
     */
    private Expr parseSequence()
    {
        ArrayList<Expr> items = new ArrayList<Expr>();
        boolean symbols = false;
        // Loops while another « follows, or, once a symbol has been read, while input remains and
        // the last item is a Symbol. For «a» x+1 «b» the items are the «a» node, x+1 and the «b»
        // node; x+1 stops before the second « because startsImplicitOperand refuses it.
        do
        {
            if( tokenizer.at( "\u00ab" ) )
            {
                items.add( parseBracketLiteral() );
                symbols = true;
            }
            else
            {
                items.add( parseFormula() );
            }
        }
        while( tokenizer.at( "\u00ab" ) || ( symbols && !tokenizer.atEnd() && items.get( items.size() - 1 ) instanceof Symbol ) );
        // Without any «…» the loop cannot repeat, so there is exactly one item.
        if( !symbols )
        {
            return items.get( 0 );
        }
        return factory.expressionSequence( items );
    }

    /**
     * Lowest level: a conditional, optionally followed by a low-precedence operator such as the
     * definition arrow, which groups to the right.
     */
    Expr parseFormula()
    {
        Expr left = parseConditional();
        // The isOperatorToken check keeps an identifier-typed token from acting as an operator
        // even if its text is a key.
        Operator op = binaryOperators.get( tokenizer.current() );
        if( op != null && op.precedence == com.cymero.expr.Precedence.low && tokenizer.isOperatorToken() )
        {
            tokenizer.advance();
            requireOperand( op.name );
            // Recursing into parseFormula for the right side makes a→b→c group as a→(b→c).
            Expr right = parseFormula();
            return op.apply( left, right );
        }
        return left;
    }

    /**
     * c?a:b, built as a two-branch piecewise expression.
     */
    private Expr parseConditional()
    {
        Expr c = parseBinary();
        if( tokenizer.at( "?" ) )
        {
            tokenizer.advance();
            requireOperand( "?" );
            // Raised only for the middle branch, so the ':' that ends it is not taken by the
            // postfix range rule; the last branch b is parsed back at the outer depth, where a:b
            // is a range again.
            conditionalDepth++;
            // A nested conditional may sit in the middle: a?b?c:d:e reads b?c:d as the middle
            // branch and e as the last.
            Expr a = parseConditional();
            conditionalDepth--;
            expect( ":" );
            requireOperand( ":" );
            Expr b = parseConditional();
            return factory.piecewise( c, a, b );
        }
        return c;
    }

    /**
     * Operands joined by binary operators above the lowest precedence, with implicit products.
     */
    private Expr parseBinary()
    {
        // Two parallel stacks; operands always holds one more entry than operators, and reduce
        // keeps that balance.
        ArrayList<Expr> operands = new ArrayList<Expr>();
        ArrayList<Operator> operators = new ArrayList<Operator>();
        operands.add( parsePrimary() );
        while( true )
        {
            Operator op = binaryOperators.get( tokenizer.current() );
            boolean implicit = false;
            // A missing, low-precedence or identifier-typed operator ends the run unless the next
            // token can start an operand, in which case an implicit product is pushed. For 2x the
            // loop finds no operator at x and uses implicitProduct.
            if( op == null || op.precedence == com.cymero.expr.Precedence.low || !tokenizer.isOperatorToken() )
            {
                if( !startsImplicitOperand() )
                {
                    break;
                }
                op = implicitProduct;
                implicit = true;
            }
            // Reduces while the operator on the stack precedes the incoming one by
            // Operator.precedes. For a+b*c, if '+' does not precede '*', both stay stacked and the
            // final loop builds a+(b*c).
            while( !operators.isEmpty() && operators.get( operators.size() - 1 ).precedes( op ) )
            {
                reduce( operands, operators );
            }
            operators.add( op );
            // An implicit product has no token of its own, so nothing is consumed and
            // requireOperand is skipped.
            if( !implicit )
            {
                tokenizer.advance();
                requireOperand( op.name );
            }
            operands.add( parsePrimary() );
        }
        // Leftover operators are reduced from the top of the stack, so the rightmost pending pair
        // combines first.
        while( !operators.isEmpty() )
        {
            reduce( operands, operators );
        }
        return operands.get( 0 );
    }

    private void reduce( ArrayList<Expr> operands, ArrayList<Operator> operators )
    {
        // Pops the top operator with its two operands; the right operand is the one pushed last,
        // and apply's result goes back as one operand.
        Operator op = operators.remove( operators.size() - 1 );
        Expr right = operands.remove( operands.size() - 1 );
        Expr left = operands.remove( operands.size() - 1 );
        operands.add( op.apply( left, right ) );
    }

    /**
     * True when the current token can begin an operand written right after another one.
     */
    private boolean startsImplicitOperand()
    {
        if( tokenizer.atEnd() )
        {
            return false;
        }
        String t = tokenizer.current();
        // A token that closes an enclosing construct, such as the second '|' of |x| or the ɗ of an
        // integral, ends the operand instead of being multiplied in; so does the bar of a series.
        if( pendingClosers.contains( t ) || isSeriesBar() )
        {
            return false;
        }
        TokenType type = tokenizer.type();
        if( type == TokenType.identifier )
        {
            // Any name starts an implicit product, so "a b" reads as a⋅b; the identifier '...'
            // does not.
            return !t.equals( "..." );
        }
        if( type == TokenType.integer || type == TokenType.floatingPoint || t.equals( "\u03c0" ) )
        {
            return true;
        }
        // Reached for a binary-operator key only when it is low precedence or identifier-typed,
        // such as '→'; such a token ends the run rather than starting a product.
        if( binaryOperators.containsKey( t ) )
        {
            return false;
        }
        // These begin constructs that only make sense at the start of an operand.
        if( t.equals( "\u0257" ) || t.equals( "\u2202" ) || t.equals( "?" ) || t.equals( "\u0288" )
                || t.equals( "\u00ab" ) )
        {
            return false;
        }
        // Otherwise a prefix construct starts a product: 2(x+1) is 2⋅(x+1) and 2√x is 2⋅√x.
        return prefixRules.containsKey( t );
    }

    /** The bar of (t|x∈...) or {t|x∈...}: '|', a name, then '∈'. */
    private boolean isSeriesBar()
    {
        // Looks two tokens ahead: '|', a token that is not a binary operator, then '∈'. In
        // (k^2|k∈1,5) the bar ends k^2 instead of opening an absolute value.
        return tokenizer.at( "|" ) && tokenizer.peek( 2 ).equals( "\u2208" )
                && !binaryOperators.containsKey( tokenizer.peek( 1 ) );
    }

    /**
     * One operand: a prefix construct or an atom, followed by any postfix operators.
     */
    Expr parsePrimary()
    {
        Expr node = parseAtom();
        while( true )
        {
            String t = tokenizer.current();
            NodeRule rule = postfixRules.get( t );
            // Postfix rules repeat, so n!° or a[1][2] chain left to right.
            if( rule == null || !postfixApplies( t, node ) )
            {
                return node;
            }
            int before = tokenizer.position();
            node = rule.apply( this, node );
            // A rule that consumes no token ends the loop, so a rule that declines cannot spin
            // forever.
            if( tokenizer.position() == before )
            {
                return node;
            }
        }
    }

    private boolean postfixApplies( String t, Expr node )
    {
        if( t.equals( ":" ) )
        {
            // Turned off only inside the middle branch of a conditional.
            return conditionalDepth == 0;
        }
        if( t.equals( "{" ) )
        {
            // '{' is postfix only as S{} right after a name; in any other place it is left for the
            // set rule.
            return node instanceof Variable && tokenizer.peek( 1 ).equals( "}" );
        }
        if( t.equals( "." ) )
        {
            String next = tokenizer.peek( 1 );
            // For x.{y} the '.' is not postfix because '{' follows, so parseBinary sees '.' as a
            // prefix key and builds x times .{y}.
            return node instanceof Variable && !next.equals( "{" ) && !next.equals( "[" );
        }
        return true;
    }

    private Expr parseAtom()
    {
        if( tokenizer.atEnd() )
        {
            throw error( "unexpected end of input" );
        }
        String t = tokenizer.current();
        TokenType type = tokenizer.type();
        ExprRule rule = prefixRules.get( t );
        // A rule key that the tokenizer reads as an identifier is used only if isKeyword allows
        // it; every other name falls through to parseIdentifier.
        if( rule != null && ( type != TokenType.identifier || isKeyword( t ) ) )
        {
            return rule.apply( this );
        }
        if( type == TokenType.integer || type == TokenType.floatingPoint )
        {
            tokenizer.advance();
            // The token text is passed as written to factory.numeric.
            return factory.numeric( t );
        }
        if( t.equals( "\u03c0" ) )
        {
            // Typed as a letter or as $p.
            tokenizer.advance();
            return factory.makePi();
        }
        if( type == TokenType.identifier )
        {
            return parseIdentifier();
        }
        // A known token where an operand should start, such as ')' or '*', means the operand is
        // missing; anything else is an unknown symbol.
        if( isKnownToken( t ) )
        {
            throw error( "missing operand before '" + t + "'" );
        }
        throw error( "unknown symbol '" + t + "'" );
    }

    private boolean isKnownToken( String t )
    {
        // Decides only which error message is shown: known means listed in a table,
        // identifier-typed, or found in the literal of closers and separators.
        return prefixRules.containsKey( t ) || postfixRules.containsKey( t ) || binaryOperators.containsKey( t )
                || tokenizer.type() == TokenType.identifier || "?:,)]}_\u00bb\u2309\u230b\u03c0".indexOf( t ) >= 0;
    }

    private boolean isKeyword( String t )
    {
        // Identifiers that are rule tokens; any other identifier is a name.
        return t.equals( "ln" ) || t.equals( "log" ) || t.equals( "root" ) || t.equals( "..." );
    }

    /**
     * Names: functions (sin x, sin^2x, sin^-1x), if(...), variables with subscripts, f(x) and
     * v().
     */
    private Expr parseIdentifier()
    {
        String name = tokenizer.current();
        tokenizer.advance();
        // Only exact FunctionKind names, such as sin or arctan, become functions; Sin or sine stay
        // variables.
        FunctionKind kind = functionKind( name );
        if( kind != null )
        {
            return parseFunction( kind );
        }
        // 'if' is special only when '(' follows; a bare if is an ordinary variable.
        if( name.equals( "if" ) && tokenizer.at( "(" ) )
        {
            return parseIf();
        }
        Variable var = factory.constant( name );
        // x_a gives a subscript, x__b only a superscript and x_a_b both; a second '_' right after
        // the first selects the superscript.
        if( tokenizer.at( "_" ) )
        {
            Expr sub = null;
            Expr sup = null;
            tokenizer.advance();
            if( tokenizer.at( "_" ) )
            {
                tokenizer.advance();
                sup = parseScript();
            }
            else
            {
                sub = parseScript();
                if( tokenizer.at( "_" ) )
                {
                    tokenizer.advance();
                    sup = parseScript();
                }
            }
            var = factory.subscriptedText( name, sub, sup );
        }
        // After the name and any scripts, f() goes to factory.tupleExpr and f(a,b) becomes a
        // CompositeFunction over the argument list.
        if( tokenizer.at( "(" ) )
        {
            if( tokenizer.peek( 1 ).equals( ")" ) )
            {
                tokenizer.advance();
                tokenizer.advance();
                return factory.tupleExpr( var );
            }
            ArrayList<Expr> args = parseList( "(", ")" );
            return factory.compositeFunction( var, factory.argumentList( args ) );
        }
        return var;
    }

    private static FunctionKind functionKind( String name )
    {
        // Linear scan over the 13 FunctionKind constants; unlike valueOf it returns null, not an
        // exception, for an unknown name.
        for( FunctionKind kind : FunctionKind.values() )
        {
            if( kind.name().equals( name ) )
            {
                return kind;
            }
        }
        return null;
    }

    /**
     * A subscript or superscript: one name or number, or a parenthesized expression.
     */
    private Expr parseScript()
    {
        // x_(i+1) takes a whole parenthesized expression; otherwise exactly one token is taken, so
        // x_i+1 is x_i plus 1.
        if( tokenizer.at( "(" ) )
        {
            return stripParentheses( parseParenthesized() );
        }
        TokenType type = tokenizer.type();
        if( type == TokenType.identifier || type == TokenType.integer || type == TokenType.floatingPoint )
        {
            String t = tokenizer.current();
            tokenizer.advance();
            // Numbers used as scripts also become named constants through factory.constant.
            return factory.constant( t );
        }
        throw error( "missing subscript after '_'" );
    }

    /**
     * sin x, sin^2x (the power of the value) and sin^-1x (the inverse function).
     */
    private Expr parseFunction( FunctionKind kind )
    {
        Expr exponent = null;
        if( tokenizer.at( "^" ) )
        {
            tokenizer.advance();
            requireOperand( "^" );
            // The exponent is one primary, so in sin^2x the 2 is the exponent and x the base.
            exponent = parsePrimary();
        }
        requireOperand( kind.name() );
        Expr base = stripParentheses( parsePrimary() );
        // ordinal() < 12 limits inversion to the six trig functions and their six inverses,
        // leaving out exp. The exponent node must report isConstant() with value exactly -1.0;
        // then sin^-1 x becomes arcsin(x) and arcsin^-1 x becomes sin(x).
        if( exponent != null && exponent.isConstant() && exponent.value() == -1.0 && kind.ordinal() < 12 )
        {
            return trig( TrigFunction.complement( kind ), base );
        }
        Expr f = trig( kind, base );
        // Any other exponent raises the function's value: sin^2 x becomes (sin x)^2.
        return exponent == null ? f : factory.powerExpr( f, exponent );
    }

    private Expr trig( FunctionKind kind, Expr base )
    {
        // factory.trig may return null for a kind it cannot build; that is turned into a parse
        // error instead of a null node.
        Expr f = factory.trig( kind, base );
        if( f == null )
        {
            throw error( "unknown function " + kind.name() );
        }
        return f;
    }

    /**
     * if(c1→v1,c2→v2,...): each item is a condition and its value.
     */
    private Expr parseIf()
    {
        ArrayList<Expr> items = parseList( "(", ")" );
        ArrayList<Expr> branches = new ArrayList<Expr>();
        for( Expr item : items )
        {
            // Each item must have two children and a precedence no higher than choice, as an arrow
            // item c→v has; in if(x>0→1, x) the bare x fails.
            if( item.childCount() != 2 || item.precedence().compareTo( Precedence.choice ) > 0 )
            {
                throw error( "if: expected condition\u2192value, found " + item.toString() );
            }
            // Child 0 is the condition and child 1 its value.
            branches.add( factory.choiceBranch( item.child( 0 ), item.child( 1 ) ) );
        }
        return factory.piecewise( branches );
    }

    // Parse methods the grammar rule classes delegate to

    /** ( ... ): grouping, a tuple (a,b), a one-member tuple (,a), the empty tuple (,) or a
     *  series (t|x∈a,b). */
    Expr parseParenthesized()
    {
        expect( "(" );
        pendingClosers.add( ")" );
        try
        {
            // A leading comma marks a tuple whatever the count: (,) is empty and (,a) has one
            // member.
            if( tokenizer.at( "," ) )
            {
                tokenizer.advance();
                Tuple t = factory.tuple();
                if( !tokenizer.at( ")" ) )
                {
                    for( Expr e : parseItems() )
                    {
                        t.add( e );
                    }
                }
                expectCloser( ")" );
                return t;
            }
            Expr first = parseFirstItem();
            if( tokenizer.at( "|" ) )
            {
                return parseSetBuilder( first, ")", Aggregate.tuple );
            }
            ArrayList<Expr> items = parseItems( first );
            expectCloser( ")" );
            // One item is plain grouping; two or more build a tuple.
            if( items.size() == 1 )
            {
                return factory.parentheses( items.get( 0 ) );
            }
            return factory.tuple( items.toArray( new Expr[ items.size() ] ) );
        }
        finally
        {
            // Popped in finally so an error inside leaves the stack as it was on entry.
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
    }

    /** [ ... ]: a matrix; tuple items are rows, any other item a one-entry row. */
    Expr parseMatrixLiteral()
    {
        Matrix m = factory.makeEmpty();
        // The current token is '['; a ']' right after it gives the empty matrix, both tokens
        // consumed.
        if( tokenizer.peek( 1 ).equals( "]" ) )
        {
            tokenizer.advance();
            tokenizer.advance();
            return m;
        }
        for( Expr row : parseList( "[", "]" ) )
        {
            // Each comma item becomes a row after stripping parentheses, so [(1,2),(3,4)] gives
            // two rows of two entries.
            m.appendRow( stripParentheses( row ) );
        }
        return m;
    }

    /** { ... }: a set; {} is the empty set; {t|x∈S} builds a set from the values of x. */
    Expr parseSetBody()
    {
        SetExpr s = factory.makeNil();
        expect( "{" );
        // {} returns before any closer is pushed.
        if( tokenizer.at( "}" ) )
        {
            tokenizer.advance();
            return s;
        }
        pendingClosers.add( "}" );
        try
        {
            Expr first = parseFirstItem();
            // The first item stops at '|' only when isSeriesBar recognised |name∈.
            if( tokenizer.at( "|" ) )
            {
                return parseSetBuilder( first, "}", Aggregate.set );
            }
            for( Expr e : parseItems( first ) )
            {
                s.add( e );
            }
            expectCloser( "}" );
            return s;
        }
        finally
        {
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
    }

    /** The first item inside ( ) or { }, which the '|' of a series may end. */
    private Expr parseFirstItem()
    {
        return parseFormula();
    }

    /**
     * The rest of (t|x∈a,b) or {t|x∈S}: the values are a series a,b or a,b,step, or one list.
     */
    private Expr parseSetBuilder( Expr template, String closer, Aggregate kind )
    {
        expect( "|" );
        if( tokenizer.type() != TokenType.identifier )
        {
            throw error( "expected a variable after '|', found " + describeCurrent() );
        }
        Variable variable = factory.constant( tokenizer.current() );
        tokenizer.advance();
        expect( "\u2208" );
        requireOperand( "\u2208" );
        ArrayList<Expr> values = parseItems();
        expectCloser( closer );
        ExprContainer container;
        // One value that is an ExprContainer once parentheses are stripped is used as is; two or
        // three values make a series first,last[,step] with step 1 by default. For {k^2|k∈1,4} the
        // container is series(1,4,1).
        if( values.size() == 1 && stripParentheses( values.get( 0 ) ) instanceof ExprContainer )
        {
            container = (ExprContainer)stripParentheses( values.get( 0 ) );
        }
        else if( values.size() == 2 || values.size() == 3 )
        {
            Expr step = values.size() == 3 ? values.get( 2 ) : factory.makeConstant( 1.0 );
            container = factory.series( values.get( 0 ), values.get( 1 ), step );
        }
        else
        {
            // One value that is not a container, or four or more values, is an error.
            throw error( "expected a list or first,last[,step] after '\u2208'" );
        }
        if( kind == Aggregate.set )
        {
            // Braces give a comprehension, parentheses go to factory.parenthesized; both take the
            // template, the container and the variable.
            return factory.comprehension( template, container, variable );
        }
        return factory.parenthesized( template, container, variable );
    }

    /** .{x} marks a selection (BracesExpr); .[x] is a BracketedExpr. */
    Expr parseOptionalBrackets()
    {
        expect( "." );
        if( tokenizer.at( "{" ) )
        {
            return factory.braces( parseEnclosed( "{", "}" ) );
        }
        if( tokenizer.at( "[" ) )
        {
            return factory.bracketed( parseEnclosed( "[", "]" ) );
        }
        // A '.' at the start of an operand must open braces or brackets.
        throw error( "expected '{' or '[' after '.'" );
    }

    /** "|": absolute value |x| (determinant for a matrix), or the evaluation bars |f ɗx and
     *  |a,b,f ɗx. */
    Expr parseAbsolute()
    {
        expect( "|" );
        requireOperand( "|" );
        // '|' is pending while the inside is read, so the closing bar ends the operand: |x|y reads
        // as |x| times y.
        pendingClosers.add( "|" );
        Expr e;
        try
        {
            e = parseFormula();
        }
        finally
        {
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
        // A comma after the first part means bounds, |a,b,f ɗx; a ɗ means an evaluation bar
        // without bounds; otherwise it is a plain absolute value.
        if( tokenizer.at( "," ) )
        {
            return parseDefinite( e, true );
        }
        if( tokenizer.at( "\u0257" ) )
        {
            tokenizer.advance();
            // evaluation gets null bounds here; withDifferential then sets its variable.
            return withDifferential( factory.evaluation( e, null ), parseDifferentialVariable() );
        }
        expectCloser( "|" );
        return absolute( e );
    }

    /** |x| only. */
    Expr parseAbsoluteValue()
    {
        return absolute( parseEnclosed( "|", "|" ) );
    }

    private Expr absolute( Expr e )
    {
        // A matrix inside the bars, even parenthesized, goes to factory.dualStick; anything else
        // gets an absolute value of the unstripped expression.
        Expr inner = stripParentheses( e );
        if( inner instanceof Matrix )
        {
            return factory.dualStick( (IndexedExpr)inner );
        }
        return factory.absoluteValue( e );
    }

    /** #S: the size of a set, written |S| by the engine. */
    Expr parseCardinality()
    {
        tokenizer.advance();
        requireOperand( "#" );
        // '#' binds to one primary, so #S+1 is (#S)+1.
        return factory.absoluteValue( parsePrimary() );
    }

    /** ‖x‖ */
    Expr parseNorm()
    {
        return factory.normExpr( parseEnclosed( "\u2016", "\u2016" ) );
    }

    /** ⌈x⌉ and ⌊x⌋ */
    Expr parseRounding( String closer, Rounding mode )
    {
        // The opener is whichever of ⌈ or ⌊ is current; the mode, not the opener, picks ceiling or
        // floor.
        Expr e = parseEnclosed( tokenizer.current(), closer );
        return mode == Rounding.ceil ? factory.ceiling( e ) : factory.floor( e );
    }

    /** √x and √(x) */
    Expr parseSquare()
    {
        tokenizer.advance();
        requireOperand( "\u221a" );
        // √ takes one primary: √x^2 is (√x)^2, and √(x+1) loses its parentheses to give root(2,
        // x+1).
        Expr radicand = stripParentheses( parsePrimary() );
        return factory.root( factory.makeConstant( 2.0 ), radicand );
    }

    /** -x: negation binds to one operand, so -a*b is (-a)*b and -a^2 is (-a)^2. */
    Expr parseSignedTerm()
    {
        tokenizer.advance();
        requireOperand( "-" );
        return factory.negation( parsePrimary() );
    }

    /** ¬x (also typed ~x) and ±x */
    Expr parseUnaryOp()
    {
        String t = tokenizer.current();
        tokenizer.advance();
        requireOperand( t );
        Expr operand = parsePrimary();
        if( t.equals( "\u00b1" ) )
        {
            return factory.plusMinus( operand );
        }
        // '¬' and '~' both become not; only '±' differs.
        return factory.not( operand );
    }

    /** Prefix reciprocal: the operand under 1. */
    Expr parseReciprocal()
    {
        String t = tokenizer.current();
        tokenizer.advance();
        requireOperand( t );
        // Takes one primary, so the reciprocal of a product needs parentheses.
        return factory.divide( factory.makeConstant( 1.0 ), parsePrimary() );
    }

    /** ln x and ln(x) */
    Expr parseLogarithm()
    {
        tokenizer.advance();
        requireOperand( "ln" );
        // ln takes one primary, so ln x^2 is (ln x)^2, since '^' is left to the binary loop.
        return factory.naturalLog( stripParentheses( parsePrimary() ) );
    }

    /** log(a,b) and root(n,x), built by the Operator registered for the name. */
    Expr parseTwoArgFunction()
    {
        String name = tokenizer.current();
        Operator op = twoArgFunctions.get( name );
        tokenizer.advance();
        if( op == null )
        {
            throw error( "unknown function " + name );
        }
        ArrayList<Expr> args = parseList( "(", ")" );
        // Exactly two arguments: log(2,8) applies LogRule with 2 first and 8 second, while log(8)
        // or log(2,8,1) fails here.
        if( args.size() != 2 )
        {
            throw error( name + " needs two arguments" );
        }
        return op.apply( args.get( 0 ), args.get( 1 ) );
    }

    /** ℮ */
    Expr parseConstantE()
    {
        tokenizer.advance();
        return factory.makeEuler();
    }

    /** ɪ, the identity matrix */
    Expr parseUnitConstant()
    {
        tokenizer.advance();
        return factory.identityMatrix();
    }

    /** Ø, the empty set */
    Expr parseEmptyTuple()
    {
        tokenizer.advance();
        return factory.makeNil();
    }

    /** «text»: a symbol, kept as written. */
    Expr parseBracketLiteral()
    {
        expect( "\u00ab" );
        String text = "";
        // TokenStream places the text between « and » as one quotedString token, spaces kept.
        if( tokenizer.type() == TokenType.quotedString )
        {
            text = tokenizer.current();
            tokenizer.advance();
        }
        expectCloser( "\u00bb" );
        return factory.symbol( text );
    }

    /** lo:hi read from the current operand on. */
    Expr parseBoundedRange()
    {
        Expr lower = parsePrimary();
        expect( ":" );
        requireOperand( ":" );
        // Both bounds are single primaries: in 1:n+1 only n is the upper bound and +1 is left to
        // the caller.
        return factory.rangeExpr( lower, parsePrimary() );
    }

    /** ʈlhs→rhs or ʈlhs→rhs,condition: a transformation rule. */
    Expr parseMappingList()
    {
        tokenizer.advance();
        requireOperand( "\u0288" );
        Expr mapping = parseFormula();
        // The body must come back as a two-child definition, as '→' builds through parseFormula.
        if( mapping.precedence() != Precedence.definition || mapping.childCount() != 2 )
        {
            throw error( "a rule must have the form \u0288pattern\u2192result" );
        }
        Expr condition;
        if( tokenizer.at( "," ) )
        {
            tokenizer.advance();
            requireOperand( "," );
            condition = parseFormula();
        }
        else
        {
            // Without a condition the rule gets the constant 1.
            condition = factory.makeConstant( 1.0 );
        }
        return factory.ruleSet( mapping.child( 0 ), mapping.child( 1 ), condition );
    }

    /** ? (any), ?name, ?(a+...) */
    Expr parseSubscriptPattern()
    {
        tokenizer.advance();
        if( tokenizer.at( "(" ) )
        {
            // ?(…) wraps the inner expression as an optional pattern, ?name gives a named pattern,
            // and a bare ? goes to makeUnit.
            return factory.optionalPattern( stripParentheses( parseParenthesized() ) );
        }
        if( tokenizer.type() == TokenType.identifier && !tokenizer.at( "..." ) )
        {
            String name = tokenizer.current();
            tokenizer.advance();
            return factory.patternNamed( name );
        }
        return factory.makeUnit();
    }

    /** ∫f ɗx and ∫a,b,f ɗx */
    Expr parseIntegral()
    {
        tokenizer.advance();
        requireOperand( "\u222b" );
        // ɗ is pending while the first part is read, so f ɗx stops before ɗ; a comma there means
        // the part was the lower bound of ∫a,b,f ɗx.
        Expr first = parseUntilComma( "\u0257" );
        if( tokenizer.at( "," ) )
        {
            return parseDefinite( first, false );
        }
        expect( "\u0257" );
        // integral2 gets a null variable, filled in by withDifferential.
        return withDifferential( factory.integral2( first, null ), parseDifferentialVariable() );
    }

    /** The rest of ∫a,b,f ɗx (or, with bars, of |a,b,f ɗx) once the lower bound a is read. */
    private Expr parseDefinite( Expr lower, boolean bars )
    {
        // Consumes the comma after the lower bound; bars picks absIntegral, from |a,b,f ɗx, over
        // integral.
        tokenizer.advance();
        requireOperand( "," );
        Expr upper = parseFormula();
        expect( "," );
        requireOperand( "," );
        Expr integrand = parseUntilDifferential( "\u0257" );
        Integral2 node = bars ? factory.absIntegral( lower, upper, integrand, null )
                : factory.integral( lower, upper, integrand, null );
        return withDifferential( node, parseDifferentialVariable() );
    }

    /** ɗf ɗx */
    Expr parseDerivative()
    {
        tokenizer.advance();
        requireOperand( "\u0257" );
        // f runs up to the second ɗ, which is consumed; the variable follows and the node comes
        // from factory.antiderivative.
        Expr f = parseUntilDifferential( "\u0257" );
        return factory.antiderivative( f, parseDifferentialVariable() );
    }

    /** ∂f ∂x */
    Expr parsePartialDerivative()
    {
        tokenizer.advance();
        requireOperand( "\u2202" );
        Expr f = parseUntilDifferential( "\u2202" );
        return factory.partialDerivative( f, parseDifferentialVariable() );
    }

    /** ∑a,b,t ɗi and ∑a,b,s,t ɗi (s the step); ∏ the same. */
    Expr parseGenerator( Aggregate kind )
    {
        String symbol = tokenizer.current();
        tokenizer.advance();
        requireOperand( symbol );
        ArrayList<Expr> parts = new ArrayList<Expr>();
        // ɗ is pending so the last part, the term, stops before it.
        pendingClosers.add( "\u0257" );
        try
        {
            parts.add( parseFormula() );
            while( tokenizer.at( "," ) )
            {
                tokenizer.advance();
                requireOperand( "," );
                parts.add( parseFormula() );
            }
        }
        finally
        {
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
        expect( "\u0257" );
        Expr index = parseDifferentialVariable();
        // The count is checked only after ɗ and the index are read, so a missing ɗ is reported
        // first. With four parts the third is the step: ∑1,10,2,k ɗk runs k over 1, 3, 5 and so
        // on.
        if( parts.size() != 3 && parts.size() != 4 )
        {
            throw error( symbol + " needs lower bound, upper bound and term" );
        }
        Expr lower = parts.get( 0 );
        Expr upper = parts.get( 1 );
        Expr term = parts.get( parts.size() - 1 );
        Expr step = parts.size() == 4 ? parts.get( 2 ) : null;
        if( kind == Aggregate.sum )
        {
            return step == null ? factory.sumExpr2Unit( lower, upper, term, index )
                    : factory.sumExpr2( lower, upper, term, index, step );
        }
        if( kind == Aggregate.prod )
        {
            return step == null ? factory.productExpr3( lower, upper, term, index )
                    : factory.productExpr3( lower, upper, term, index, step );
        }
        // Any Aggregate other than sum and prod is refused.
        throw error( symbol + ": unsupported generator" );
    }

    /** a[i,j] indexes; A[] names a matrix. */
    Expr parseIndexing( Expr node )
    {
        // A[] requires a bare name; a[i,j] on any node becomes a function call with the indices as
        // arguments.
        if( tokenizer.peek( 1 ).equals( "]" ) )
        {
            tokenizer.advance();
            tokenizer.advance();
            if( !( node instanceof Variable ) )
            {
                throw error( "[] must follow a name" );
            }
            return factory.matrixExpr( (Variable)node );
        }
        ArrayList<Expr> args = parseList( "[", "]" );
        return factory.functionCall( node, factory.argumentList( args ) );
    }

    /** S{} names a set. */
    Expr parseBraceApplication( Expr node )
    {
        expect( "{" );
        expectCloser( "}" );
        // Reached only when postfixApplies saw a Variable and a '}' next, which the cast relies
        // on.
        return factory.setOf( (Variable)node );
    }

    /** v. names a vector. */
    Expr parseDotApplication( Expr node )
    {
        expect( "." );
        // postfixApplies has already checked that node is a Variable.
        return factory.dotted( (Variable)node );
    }

    /** a:b, a range. */
    Expr parseColon( Expr node )
    {
        expect( ":" );
        requireOperand( ":" );
        // The upper bound is one primary.
        return factory.rangeExpr( node, parsePrimary() );
    }

    // Helpers

    /** Comma-separated items between opener and closer; the opener is the current token. */
    private ArrayList<Expr> parseList( String opener, String closer )
    {
        expect( opener );
        pendingClosers.add( closer );
        try
        {
            // A closer right after the opener gives an empty list, as in if() or log(); log() then
            // fails the argument count.
            ArrayList<Expr> items = tokenizer.at( closer ) ? new ArrayList<Expr>() : parseItems();
            expectCloser( closer );
            return items;
        }
        finally
        {
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
    }

    private ArrayList<Expr> parseItems()
    {
        return parseItems( parseFormula() );
    }

    private ArrayList<Expr> parseItems( Expr first )
    {
        ArrayList<Expr> items = new ArrayList<Expr>();
        items.add( first );
        while( tokenizer.at( "," ) )
        {
            tokenizer.advance();
            // Checking after each comma rejects a trailing comma, as in (a,b,).
            requireOperand( "," );
            items.add( parseFormula() );
        }
        return items;
    }

    /** One expression between opener and closer; the opener is the current token. */
    private Expr parseEnclosed( String opener, String closer )
    {
        expect( opener );
        // Rejects an empty pair only when the closer is ')', ']', '}' or ',' or input ends.
        requireOperand( opener );
        pendingClosers.add( closer );
        try
        {
            Expr e = parseFormula();
            expectCloser( closer );
            return e;
        }
        finally
        {
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
    }

    /** An expression that ends at a comma or at the differential symbol. */
    private Expr parseUntilComma( String differential )
    {
        // Only the differential is pushed; a comma ends parseFormula anyway, being neither an
        // operator nor the start of an operand.
        pendingClosers.add( differential );
        try
        {
            return parseFormula();
        }
        finally
        {
            pendingClosers.remove( pendingClosers.size() - 1 );
        }
    }

    /** An expression followed by the differential symbol, which is consumed. */
    private Expr parseUntilDifferential( String differential )
    {
        Expr e = parseUntilComma( differential );
        expect( differential );
        return e;
    }

    /** The variable after ɗ or ∂: a name, or a parenthesized expression. */
    private Expr parseDifferentialVariable()
    {
        requireOperand( "\u0257" );
        if( tokenizer.at( "(" ) )
        {
            // ɗ(u(x)→g) comes through here and may yield a definition, which withDifferential
            // unpacks.
            return stripParentheses( parseParenthesized() );
        }
        if( tokenizer.type() != TokenType.identifier )
        {
            throw error( "expected a variable after the differential, found '" + tokenizer.current() + "'" );
        }
        String name = tokenizer.current();
        tokenizer.advance();
        return factory.constant( name );
    }

    /**
     * Sets the variable after ɗ. A definition there, as in ∫f ɗ(u(x)→g), is the substitution
     * limit, and its function name is the variable.
     */
    private static Expr withDifferential( Integral2 node, Expr variable )
    {
        if( variable instanceof FunctionDefinition )
        {
            FunctionDefinition limit = (FunctionDefinition)variable;
            Expr head = limit.child( 0 );
            node.limit = limit;
            variable = head instanceof CompositeFunction ? ( (CompositeFunction)head ).asFunction() : head;
        }
        // Mutates and returns the same node; a variable that is not a definition is set as it is.
        node.setVariable( variable );
        return node;
    }

    private static Expr stripParentheses( Expr e )
    {
        // Removes every nested layer, so ((x)) gives x.
        while( e instanceof Parentheses )
        {
            e = ( (Parentheses)e ).getInner();
        }
        return e;
    }

    private void expect( String t )
    {
        if( !tokenizer.at( t ) )
        {
            throw error( "expected '" + t + "' but found " + describeCurrent() );
        }
        tokenizer.advance();
    }

    private void expectCloser( String t )
    {
        if( !tokenizer.at( t ) )
        {
            // Differs from expect only in the "unbalanced bracket" message.
            throw error( "unbalanced bracket: expected '" + t + "' but found " + describeCurrent() );
        }
        tokenizer.advance();
    }

    /** Fails with "missing operand" when nothing that can start an operand follows op. */
    private void requireOperand( String op )
    {
        // Checks the current token without consuming it; the caller has already advanced past op.
        String t = tokenizer.current();
        if( tokenizer.atEnd() )
        {
            throw error( "missing operand after '" + op + "'" );
        }
        if( t.equals( ")" ) || t.equals( "]" ) || t.equals( "}" ) || t.equals( "," ) )
        {
            throw error( "missing operand after '" + op + "' before '" + t + "'" );
        }
    }

    private String describeCurrent()
    {
        return tokenizer.atEnd() ? "end of input" : "'" + tokenizer.current() + "'";
    }

    private static RuntimeException error( String message )
    {
        // Returned as RuntimeException so callers can write throw error(...); sneaky throws first,
        // so nothing is returned.
        return sneaky( new EvalException( message ) );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneaky( Throwable t ) throws T
    {
        // The cast to a type variable lets any Throwable, checked or not, leave methods that
        // declare no throws clause; no runtime cast check happens.
        throw (T)t;
    }

    // Tokens

    /**
     * The token sequence of one input, read ahead through com.book.core.Tokenizer. advance()
     * consumes one token; the Tokenizer's own advance() steps one character inside nextToken.
     */
    public static class TokenStream
    {
        /**
         * Parallel lists indexed by position; the last entry is always the eof token added by the
         * constructor.
         */
        private final ArrayList<String> texts = new ArrayList<String>();
        private final ArrayList<TokenType> types = new ArrayList<TokenType>();
        private int position;

        public TokenStream( String text )
        {
            // «text» (also typed ${text$}) is taken verbatim, spaces included.
            int start = 0;
            while( true )
            {
                // Each «…», or its $-coded form, is cut out before scanning, so its contents never
                // reach the Tokenizer.
                int open = indexOfSymbol( text, start, '\u00ab', '{' );
                if( open < 0 )
                {
                    break;
                }
                scan( text.substring( start, open ) );
                // A '$' opener or closer is two characters long, '«' and '»' one.
                int from = open + ( text.charAt( open ) == '$' ? 2 : 1 );
                int close = indexOfSymbol( text, from, '\u00bb', '}' );
                if( close < 0 )
                {
                    throw error( "unbalanced bracket: expected '\u00bb' but found end of input" );
                }
                add( "\u00ab", TokenType.operator );
                add( text.substring( from, close ), TokenType.quotedString );
                add( "\u00bb", TokenType.operator );
                start = close + ( text.charAt( close ) == '$' ? 2 : 1 );
            }
            scan( text.substring( start ) );
            // The eof sentinel keeps current(), type() and peek() valid at every position.
            add( "", TokenType.eof );
        }

        /** Position of symbol, or of '$' followed by code, at or after from; -1 if neither. */
        private static int indexOfSymbol( String text, int from, char symbol, char code )
        {
            for( int i = from; i < text.length(); i++ )
            {
                char c = text.charAt( i );
                if( c == symbol )
                {
                    return i;
                }
                // A '$' followed by another character skips both, so in $${ the pair $$ is passed
                // over and the '{' alone is not an opener.
                if( c == '$' && i + 1 < text.length() )
                {
                    if( text.charAt( i + 1 ) == code )
                    {
                        return i;
                    }
                    i++;
                }
            }
            return -1;
        }

        private void scan( String text )
        {
            Tokenizer scanner = new Tokenizer( new StringReader( text ) );
            scanner.allowColonAssign = false;
            while( true )
            {
                scanner.nextToken();
                TokenType type = scanner.getTokenType();
                String t = scanner.getToken();
                if( type == TokenType.eof )
                {
                    break;
                }
                if( type == TokenType.comment )
                {
                    throw error( "unexpected comment in expression" );
                }
                if( t.equals( "||" ) )
                {
                    // Two bars, as in ||x|-1|.
                    add( "|", type );
                    add( "|", type );
                    continue;
                }
                if( type == TokenType.hexInt || type == TokenType.binInt )
                {
                    // 0x and 0b read as 0 times a name, as 2x does.
                    add( "0", TokenType.integer );
                    add( t.substring( 1 ), TokenType.identifier );
                    continue;
                }
                // Two-character comparisons are mapped to the single symbols registered in
                // binaryOperators; '==' becomes '='.
                if( t.equals( "<=" ) )
                {
                    t = "\u2264";
                }
                else if( t.equals( ">=" ) )
                {
                    t = "\u2265";
                }
                else if( t.equals( "!=" ) )
                {
                    t = "\u2260";
                }
                else if( t.equals( "==" ) )
                {
                    t = "=";
                }
                add( t, type );
            }
        }

        private void add( String t, TokenType type )
        {
            texts.add( t );
            types.add( type );
        }

        /** Consumes the current token; at the end it stays at the end. */
        public void advance()
        {
            if( position < texts.size() - 1 )
            {
                position++;
            }
        }

        public String current()
        {
            return texts.get( position );
        }

        public TokenType type()
        {
            return types.get( position );
        }

        public String peek( int ahead )
        {
            // Clamped to the last index, so peeking past the end returns the eof text.
            int i = Math.min( position + ahead, texts.size() - 1 );
            return texts.get( i );
        }

        public boolean at( String t )
        {
            // False at eof whatever t is.
            return texts.get( position ).equals( t ) && types.get( position ) != TokenType.eof;
        }

        public boolean atEnd()
        {
            return types.get( position ) == TokenType.eof;
        }

        /** Identifiers never act as binary operators. */
        boolean isOperatorToken()
        {
            TokenType type = types.get( position );
            return type != TokenType.identifier && type != TokenType.eof;
        }

        int position()
        {
            return position;
        }
    }
}
