/*
 * Builds expression nodes for the rest of the package, mostly through three static helpers.
 * withLabel names a leaf, initBinding fills a PrefixOp's prefix and operand, and initComposite
 * fills a BinaryExpr's op, left and right. Each operator symbol is wrapped in a fresh
 * LayoutWrapper from wrapper(op), and that wrapper becomes the node's op or prefix. The copying
 * builders (cloneComposite, prefixWith, reconfigure, partialWith) make a node of the same kind by
 * reflection or a copy method, copy or keep the operator, then install the new operands. The last
 * group maps operator symbols onto these builders and forwards pair operations to Rewrites,
 * PolyDivider and the node's own methods.
 */
package com.c.a.expr;

import java.util.ArrayList;

public class ExprFactory {
    /**
     * Set by getInstance on its first call and never reset here, so every later call returns that
     * object. The class keeps no other state, so it makes no difference which instance builds a
     * node.
     */
    private static ExprFactory instance;

    /**
     * Sets the label on a and hands back the same object, which is why callers can cast the result
     * to the concrete type they passed in, e.g. Numeric in numeric().
     */
    protected static Atom withLabel(String name, Atom a) {
        a.setName(name);
        return a;
    }

    /**
     * Fills o in place and returns it. a and b are stored as given, not copied, so an argument
     * passed to two builders ends up inside both nodes.
     */
    protected static PrefixOp initBinding(LayoutWrapper a, Expr b, PrefixOp o) {
        o.prefix = a;
        o.operand = b;
        return o;
    }

    public static ExprFactory getInstance() {
        if (instance == null) {
            instance = new ExprFactory();
        }
        return instance;
    }

    /**
     * Binary counterpart of initBinding: op, left and right are assigned directly and o itself
     * comes back, so each caller may cast to the type of the node it passed.
     */
    static BinaryExpr initComposite(LayoutWrapper a, Expr b, Expr c, BinaryExpr o) {
        o.op = a;
        o.left = b;
        o.right = c;
        return o;
    }

    /**
     * Needs an accessible no-argument constructor. Any failure, including a class that is not a
     * BinaryExpr (the ClassCastException is caught too), quietly yields an AdditionNode.
     */
    static BinaryExpr createComposite(LayoutWrapper op, Expr e1, Expr e2, Class c) {
        BinaryExpr comp;
        try {
            comp = (BinaryExpr) c.newInstance();
        } catch (Exception e) {
            // The fallback still receives op, e1 and e2, so the result carries the caller's
            // operator text even though it is an AdditionNode.
            comp = new AdditionNode();
        }
        return initComposite(op, e1, e2, comp);
    }

    public SetUnion union(Expr e1, Expr e2) {
        return (SetUnion) initComposite(wrapper("\u222a"), e1, e2, new SetUnion());
    }

    public Subtraction subtraction(Expr e1, Expr e2) {
        return (Subtraction) initComposite(wrapper("-"), e1, e2, new Subtraction());
    }

    /**
     * Simplifier calls this with lower bound, upper bound, integrand and variable in that order,
     * and calls absIntegral with the same order.
     */
    public Integral integral(Expr e1, Expr e2, Expr e3, Expr e4) {
        return new Integral(e1, e2, e3, e4);
    }

    /**
     * Only left and right are replaced, on the object returned by e.copy4() rather than on e
     * itself.
     */
    public Antiderivative reconfigure(Antiderivative e, Expr integrand, Expr var) {
        Antiderivative c = e.copy4();
        c.left = integrand;
        c.right = var;
        return c;
    }

    public BoxNode boxNode(Expr exp, String encl) {
        return (BoxNode) initBinding(wrapper(encl), exp, new BoxNode());
    }

    /**
     * exp is converted with toExpr() and then bound under a "|" prefix, the same symbol
     * absoluteValue uses, but on a DualStickNode.
     */
    public DualStickNode dualStick(IndexedExpr exp) {
        return (DualStickNode) initBinding(wrapper("|"), exp.toExpr(), new DualStickNode());
    }

    /**
     * Keeps the form of x: a FractionLayout gives another FractionLayout with the "÷" operator,
     * and anything else goes through divide and gives a FractionLayout2 with "/".
     */
    public Fraction fractionLike(Fraction x, Expr a, Expr b) {
        return (x instanceof FractionLayout) ? fractionLayout(a, b) : divide(a, b);
    }

    public Numeric numeric(String str) {
        return (Numeric) withLabel(str, new Numeric());
    }

    public Equation equation(String op, Expr left, Expr right) {
        return (Equation) initComposite(wrapper(op), left, right, new Equation());
    }

    public CompositeFunction compositeFunction(Variable v, ArgumentList args) {
        return new CompositeFunction(v, args);
    }

    public ArgumentList argumentList(ArrayList exprs) {
        return new ArgumentList(exprs);
    }

    public ArgumentList argumentList(Expr... exprs) {
        return new ArgumentList(exprs);
    }

    /**
     * The body argument is stored only as the init child. The body field is then set to
     * con1.toExpr().
     */
    public MatrixSum matrixSum(Expr body, ExprContainer con1, Expr var, ExprContainer con2, Expr upper) {
        MatrixSum matrixSum = new MatrixSum();
        matrixSum.init = body;
        matrixSum.body = con1.toExpr();
        matrixSum.variable = var;
        matrixSum.lowerBound = con2.toExpr();
        matrixSum.upperBound = upper;
        return matrixSum;
    }

    public PartialDerivative partialWith(PartialDerivative node, Expr e1, Expr e2) {
        PartialDerivative c = node.copyPair();
        c.left = e1;
        c.right = e2;
        return c;
    }

    public ProductExpr3 productExpr3(Expr e1, Expr e2, Expr e3, Expr e4, Expr e5) {
        ProductExpr3 productExpr3 = new ProductExpr3();
        // setIndexBounds takes the fourth argument (index variable) first and the first argument
        // (lower bound) second. The fifth argument is the step.
        productExpr3.setIndexBounds(e4, e1);
        productExpr3.upperBound = e2;
        productExpr3.term = e3;
        productExpr3.step = e5;
        return productExpr3;
    }

    public SignedFraction signedFraction(double sign, double value) {
        return new SignedFraction(sign, value);
    }

    public SignedFraction signedFraction(boolean pos, Numeric e1, Numeric e2) {
        return new SignedFraction(pos, e1, e2);
    }

    /**
     * The body becomes series(1, ch, 1) and the variable becomes the constant named "i", so ch = 4
     * gives the series from 1 to 4 in steps of 1. A negative ch enters the series as a Negation,
     * since signedConstant wraps values below zero.
     */
    public SetComprehension comprehension(double ch, Expr body) {
        SetComprehension c = new SetComprehension();
        c.init = body;
        c.body = series(signedConstant(1), signedConstant(ch), signedConstant(1));
        c.variable = constant("i");
        return c;
    }

    /**
     * Same fields as the numeric overload, but the range comes from con.toExpr() and the caller
     * chooses the variable.
     */
    public SetComprehension comprehension(Expr body, ExprContainer con, Variable var) {
        SetComprehension c = new SetComprehension();
        c.init = body;
        c.body = con.toExpr();
        c.variable = var;
        return c;
    }

    public FunctionCall functionCall(Expr e1, ArgumentList args) {
        return new FunctionCall(e1, args);
    }

    public Parenthesized parenthesized(Expr body, ExprContainer cons, Expr e) {
        Parenthesized c = new Parenthesized();
        c.init = body;
        c.body = cons.toExpr();
        // Same init, body and variable layout as the SetComprehension builders, with body taken
        // from cons.toExpr().
        c.variable = e;
        return c;
    }

    /**
     * Makes a node of node's runtime class through its no-argument constructor. It receives
     * node.prefix.copy() rather than the prefix object itself, with e as the new operand.
     */
    public PrefixOp prefixWith(PrefixOp node, Expr e) {
        try {
            var x = (PrefixOp) node.getClass().newInstance();
            return initBinding((LayoutWrapper) node.prefix.copy(), e, x);
        } catch (InstantiationException | IllegalAccessException ex) {

        }
        // Reached only when one of the two caught reflection exceptions occurs. The result is then
        // a Negation carrying the copied prefix, whatever node's class was.
        return initBinding((LayoutWrapper) node.prefix.copy(), e, new Negation());
    }

    public TupleExpr tupleExpr(Variable var) {
        return new TupleExpr(var);
    }

    /**
     * Values below zero become a Negation around the positive constant, e.g. -2.5 gives the
     * negation of numeric "2.5", so the result is not always a Numeric. Zero and positive values
     * go straight to makeConstant.
     */
    public Expr signedConstant(double value) {
        if (value < 0) {
            return negation(makeConstant(-value));
        }
        return makeConstant(value);

    }

    /**
     * Only x's operator text is reused, read through op.toString(); comparison then resolves the
     * operator afresh for the new node.
     */
    public Expr comparisonLike(RelationalExpr x, Expr e1, Expr e2) {
        return comparison(x.op.toString(), e1, e2);
    }

    /**
     * The first branch pairs e1 with e2 and the second pairs the constant 1 with e3, each joined
     * by a "→" operator in choiceBranch.
     */
    public Expr piecewise(Expr e1, Expr e2, Expr e3) {
        ChoiceBranch c1 = choiceBranch(e1, e2);
        ChoiceBranch c2 = choiceBranch(signedConstant(1), e3);
        return new PiecewiseExpr(c1, c2);
    }

    public AdditionNode addition(Expr e1, Expr e2) {
        return (AdditionNode) initComposite(wrapper("+"), e1, e2, new AdditionNode());
    }

    /**
     * Reflection failure falls back to AdditionNode. When the new instance is a Visitor, its
     * transform(x) result replaces it, and that result must be a BinaryExpr or the final cast
     * throws.
     */
    public BinaryExpr cloneComposite(BinaryExpr x, Expr e1, Expr e2) {
        Object c;
        try {
            // The class is looked up again by the name of x's runtime class. One without an
            // accessible no-argument constructor falls back to AdditionNode.
            c = Class.forName(x.getClass().getName()).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            c = new AdditionNode();
        }

        if (c instanceof Visitor) {
            c = ((Visitor) c).transform(x);
        }

        // x.op.copy() must return a LayoutWrapper or this cast throws. The copy, not x's own
        // operator object, goes into the new node.
        LayoutWrapper wrapper = (LayoutWrapper) x.op.copy();
        return initComposite(wrapper, e1, e2, (BinaryExpr) c);
    }

    /**
     * Instance form of the static createComposite with the class argument first, keeping the same
     * AdditionNode fallback.
     */
    public BinaryExpr createComposite(Class c, LayoutWrapper op, Expr e1, Expr e2) {
        return ExprFactory.createComposite(op, e1, e2, c);
    }

    public ExprTriple absoluteValue(Expr exp) {
        return (ExprTriple) initBinding(wrapper("|"), exp, new AbsoluteValue());
    }

    public TrigFunction trig(FunctionKind qualifier, Expr expr) {
        return TrigFunction.create(qualifier, expr, new TrigFunction());
    }

    public AbsIntegral absIntegral(Expr e1, Expr e2, Expr e3, Expr e4) {
        return new AbsIntegral(e1, e2, e3, e4);
    }

    public Numeric makeEuler() {
        return (Numeric) withLabel("℮", new EulerConstant());
    }

    public Numeric makeConstant(double num) {
        // rounding only decides whether the value is printed as a whole number
        double rounded = Expr.round(num, 10);
        double floored = Math.floor(rounded);
        if (floored == rounded) {
            // A whole value is printed through a long so no decimal point appears, e.g. 4.0
            // becomes "4". 2.5 fails the floor test and keeps Java's double text "2.5".
            long l = (long) rounded;
            return numeric("" + l);
        }
        // The text comes from num, not from rounded, so rounding never changes the digits shown
        // for a value that is not whole.
        return numeric("" + num);
    }

    public LayoutWrapper wrapper(String op) {
        return (LayoutWrapper) withLabel(op, new LayoutWrapper());
    }

    /**
     * resolveOperator runs only after initComposite has set op, left and right on c.
     */
    public RelationalExpr comparison(String op, Expr e1, Expr e2) {
        RelationalExpr c = (RelationalExpr) initComposite(wrapper(op), e1, e2, new RelationalExpr());
        c.resolveOperator();
        return c;
    }

    /**
     * Argument order matches productExpr3: e1 lower bound, e2 upper bound, e3 term, e4 index
     * variable, e5 step. sumExpr2Unit is the same with the step fixed at 1.
     */
    public Summation sumExpr2(Expr e1, Expr e2, Expr e3, Expr e4, Expr e5) {
        Summation sumExpr2 = new Summation();
        sumExpr2.setIndexBounds(e4, e1);
        sumExpr2.upperBound = e2;
        sumExpr2.term = e3;
        sumExpr2.step = e5;
        return sumExpr2;
    }

    public RuleSet ruleSet(Expr e1, Expr e2, Expr e3) {
        return new RuleSet(e1, e2, e3);
    }

    /**
     * Adds the arguments in order without copying them; a call with no arguments gives an empty
     * Tuple.
     */
    public Tuple tuple(Expr... exprs) {
        Tuple c = makeSet();
        for (int i = 0; i < exprs.length; i++) {
            c.add(exprs[i]);
        }
        return c;
    }

    /**
     * Same series(1, coeff, 1) body and "i" variable as comprehension(double, Expr), but on a
     * Parenthesized node.
     */
    public Parenthesized complexParenthesized(double coeff, Expr body) {
        Parenthesized c = new Parenthesized();
        c.init = body;
        c.body = series(signedConstant(1), signedConstant(coeff), signedConstant(1));
        c.variable = constant("i");
        return c;
    }

    public MatrixExpr matrixExpr(Variable arrayName) {
        return new MatrixExpr(arrayName);
    }

    /**
     * initBinding's result is cast to ExprTriple although the declared return type is only Expr,
     * so CeilingFunction has to be an ExprTriple; floor does the same with FloorFunction.
     */
    public Expr ceiling(Expr e) {
        return (ExprTriple) initBinding(wrapper("\u2308"), e, new CeilingFunction());
    }

    public Expr expressionSequence(ArrayList seq) {
        return new ExpressionSequence(seq);
    }

    public LogicalAnd logicalAnd(Expr e1, Expr e2) {
        return (LogicalAnd) initComposite(wrapper("\u2227"), e1, e2, new LogicalAnd());
    }

    public SummationExpr summation(BinaryExpr expr, Expr start, Expr end) {
        SummationExpr s = new SummationExpr();
        s.expression = expr;
        s.body = start;
        s.variable = end;
        return s;
    }

    public SumExpr sumExpr(Expr e1, Expr e2) {
        return (SumExpr) initComposite(wrapper("\u2016"), e1, e2, new SumExpr());
    }

    public DegreeAngle degree(Expr e) {
        return (DegreeAngle) initBinding(wrapper("°"), e, new DegreeAngle());
    }

    public LayoutWrapper reducedText(String name) {
        return (LayoutWrapper) withLabel(name, new ReducedSizeText());
    }

    public ProductExpr3 productExpr3(Expr e1, Expr e2, Expr e3, Expr e4) {
        ProductExpr3 productExpr3 = new ProductExpr3();
        productExpr3.setIndexBounds(e4, e1);
        productExpr3.upperBound = e2;
        productExpr3.term = e3;
        // Without a fifth argument, the step defaults to the constant 1.
        productExpr3.step = signedConstant(1);
        return productExpr3;
    }

    public SeriesExpr series(Expr start, Expr end, Expr step) {
        SeriesExpr series = new SeriesExpr();
        series.Start = start;
        series.end = end;
        series.Step = step;
        return series;
    }

    public DottedExpr dotted(Variable var) {
        return new DottedExpr(var);
    }

    public SubscriptedExpr2 subscriptedText(String name, Expr a1, Expr a2) {
        SubscriptedExpr2 c = (SubscriptedExpr2) withLabel(name, new SubscriptedExpr2());
        c.setSubscript(a1);
        c.setSuperscript(a2);
        return c;
    }

    public Expr identityMatrix() {
        return new IdentityMatrixExpr(constant("\u026a"));
    }

    public Expr piecewise(ArrayList seq) {
        return new PiecewiseExpr(seq);
    }

    public ProductExpr productExpr(Expr e1, Expr e2) {
        return (ProductExpr) initComposite(wrapper("\u00D7"), e1, e2, new ProductExpr());
    }

    public FactorialExpression factorial(Expr e) {
        return (FactorialExpression) initBinding(wrapper("!"), e, new FactorialExpression());
    }

    public Matrix makeEmpty() {
        return new Matrix();
    }

    public PatternVariable patternNamed(String name) {
        PatternVariable c = new PatternVariable();
        c.setPattern(name);
        return c;
    }

    public Summation sumExpr2Unit(Expr e1, Expr e2, Expr e3, Expr e4) {
        Summation sumExpr2Unit = new Summation();
        sumExpr2Unit.setIndexBounds(e4, e1);
        sumExpr2Unit.upperBound = e2;
        sumExpr2Unit.term = e3;
        sumExpr2Unit.step = signedConstant(1);
        return sumExpr2Unit;
    }

    public SetExpr2 setOf(Variable name) {
        return new SetExpr2(name);
    }

    public FunctionDefinition functionDefinition(Expr e1, Expr e2) {
        return (FunctionDefinition) initComposite(wrapper("\u2192"), e1, e2, new FunctionDefinition());
    }

    /**
     * A PatternVariable with no pattern set. applyModification passes a fresh one to
     * replaceSubtree as the slot to fill.
     */
    public PatternVariable makeUnit() {
        return new PatternVariable();
    }

    public Symbol symbol(String name) {
        return (Symbol) withLabel(name, new Symbol());
    }

    public Expr floor(Expr e) {
        return (ExprTriple) initBinding(wrapper("\u230A"), e, new FloorFunction());
    }

    public Antiderivative antiderivative(Expr e1, Expr e2) {
        return new Antiderivative(e1, e2);
    }

    public Numeric makePi() {
        return (Numeric) withLabel("π", new PiConstant());
    }

    public FormulaWrapper formulaWrapper(Expr e) {
        FormulaWrapper c = new FormulaWrapper();
        c.inner = e;
        return c;
    }

    public Constant constant(String name) {
        return (Constant) withLabel(name, new Constant());
    }

    public FractionLayout fractionLayout(Expr a, Expr b) {
        return (FractionLayout) initComposite(wrapper("÷"), a, b, new FractionLayout());
    }

    public BracketedExpr bracketed(Expr seq) {
        return new BracketedExpr(seq);
    }

    public SetExpr makeNil() {
        return new SetExpr();
    }

    public FractionTerm fractionTerm(Expr e) {
        return (FractionTerm) initBinding(wrapper("\u0268"), e, new FractionTerm());
    }

    public Tuple makeSet() {
        return new Tuple();
    }

    /**
     * Unlike the other binary builders, the operator is a ReducedSizeText from reducedText rather
     * than a LayoutWrapper from wrapper, and the node is a plain Relation.
     */
    public BinaryExpr elementOf(Expr e1, Expr e2) {
        return initComposite(reducedText("∈"), e1, e2, new Relation());
    }

    public Equation equation(Expr e1, Expr e2) {
        return (Equation) initComposite(wrapper("="), e1, e2, new Equation());
    }

    public MatrixInverse matrixInverse(Expr e) {
        return (MatrixInverse) initBinding(wrapper("-1"), e, new MatrixInverse());
    }

    public Inequality xor(Expr e1, Expr e2) {
        return (Inequality) initComposite(wrapper("\u2295"), e1, e2, new Inequality());
    }

    public NaturalLog naturalLog(Expr e) {
        return (NaturalLog) initBinding(wrapper("ln"), e, new NaturalLog());
    }

    public PowerExpression powerExpr(Expr e1, Expr e2) {
        return (PowerExpression) initComposite(wrapper("^"), e1, e2, new PowerExpression());
    }

    public MatrixTranspose matrixTranspose(Expr e) {
        return (MatrixTranspose) initBinding(wrapper("ʈ"), e, new MatrixTranspose());
    }

    public Fraction divide(Expr a, Expr b) {
        return (Fraction) initComposite(wrapper("/"), a, b, new FractionLayout2());
    }

    public Negation negation(Expr e) {
        return (Negation) initBinding(wrapper("-"), e, new Negation());
    }

    public Parenthesis not(Expr b) {
        return (Parenthesis) initBinding(wrapper("\u00AC"), b, new Parenthesis());
    }

    public Expr dotProduct(Expr a, Expr b) {
        return (ProductExpr2) initComposite(wrapper("∙"), a, b, new ProductExpr2());
    }

    public Integral2 integral2(Expr e1, Expr var) {
        return new Integral2(e1, var);
    }

    public PatternVariable optionalPattern(Expr e) {
        return OptionalPattern.create(e);
    }

    public Evaluation evaluation(Expr a, Expr b) {
        return new Evaluation(a, b);
    }

    public NegationOp plusMinus(Expr e) {
        return (NegationOp) initBinding(wrapper("\u00B1"), e, new NegationOp());
    }

    public Expr braces(Expr e) {
        BracesExpr c = new BracesExpr();
        c.inner = e;
        return c;
    }

    public Expr logarithm(Expr a, Expr b) {
        return initComposite(wrapper("log"), a, b, new Logarithm());
    }

    public Quotient quotient(Expr a, Expr b) {
        return (Quotient) initComposite(wrapper("¦"), a, b, new Quotient());
    }

    public Expr parentheses(Expr e) {
        Parentheses parentheses = new Parentheses();
        parentheses.setInner(e);
        return parentheses;
    }

    public Product product(Expr e1, Expr e2) {
        return (Product) initComposite(wrapper("⋅"), e1, e2, new Product());
    }

    public NormExpr normExpr(Expr e) {
        return (NormExpr) initBinding(wrapper("\u2016"), e, new NormExpr());
    }

    public LogicalOr logicalOr(Expr e1, Expr e2) {
        return (LogicalOr) initComposite(wrapper("∨"), e1, e2, new LogicalOr());
    }

    public PartialDerivative partialDerivative(Expr e1, Expr e2) {
        return new PartialDerivative(e1, e2);
    }

    public ChoiceBranch choiceBranch(Expr e1, Expr e2) {
        return (ChoiceBranch) initComposite(wrapper("\u2192"), e1, e2, new ChoiceBranch());
    }

    public AdditiveOp additiveOp(Expr e1, Expr e2) {
        return (AdditiveOp) initComposite(wrapper("\u00B1"), e1, e2, new AdditiveOp());
    }

    public RangeExpr rangeExpr(Expr e1, Expr e2) {
        return new RangeExpr(e1, e2);
    }

    public Expr root(Expr i, Expr b) {
        return initComposite(wrapper("root"), i, b, new RootExpr());
    }

    public SetIntersection intersection(Expr e1, Expr e2) {
        return (SetIntersection) initComposite(wrapper("∩"), e1, e2, new SetIntersection());
    }

    public SetDifference difference(Expr e1, Expr e2) {
        return (SetDifference) initComposite(wrapper("\\"), e1, e2, new SetDifference());
    }

    /**
     * A tuple holding count copies of e, e.g. repeat(3, x) gives (x, x, x).
     */
    public Tuple repeat(int count, Expr e) {
        Tuple c = makeSet();
        for (int i = 0; i < count; i++) {
            // Each slot gets its own e.copy() call rather than e itself. A count of zero or less
            // skips the loop and gives an empty Tuple.
            c.add(e.copy());
        }
        return c;
    }

    // Parser builders (com.cymero.expr.MathParser and its rule classes).

    /**
     * Binary operators picked by their symbol (NamedBinaryRule): relations, the definition arrow,
     * and the operators whose node is chosen by label. Any other name is a comparison.
     */
    public Expr applyNamed(String name, Expr a, Expr b) {
        // Matching is by exact string equality, so a symbol not spelled exactly as one of these
        // cases falls through to comparison.
        switch (name) {
            case "=": return equation(a, b);
            case "\u2192": return functionDefinition(a, b);
            case "\u2208": return elementOf(a, b);
            case "-": return subtraction(a, b);
            case "\u00B1": return additiveOp(a, b);
            case "\u2228": return logicalOr(a, b);
            case "\u2227": return logicalAnd(a, b);
            case "\u2295": return xor(a, b);
            case "\u2219": return dotProduct(a, b);
            case "\u00A6": return quotient(a, b);
            case "\u222A": return union(a, b);
            case "\u2229": return intersection(a, b);
            case "\\": return difference(a, b);
            // Unlisted symbols such as "<" become a RelationalExpr, whose operator comparison
            // resolves from the text.
            default: return comparison(name, a, b);
        }
    }

    /** Merges the operand b into a, as the editor's spread command does (CombineRule). */
    public Expr combine(Expr a, Expr b) {
        return Rewrites.combineOperands(a, b);
    }

    /** Polynomial division of a by b when it divides, else a÷b (ExpressionEditor.divideBy). */
    public Expr divideBy(Expr a, Expr b) {
        // A null result from validateDivision is the signal to proceed. divide() takes no
        // arguments, so it must run on the same PolyDivider after validateDivision. Otherwise the
        // unevaluated a÷b FractionLayout built here is returned.
        FractionLayout f = fractionLayout(a, b);
        PolyDivider divider = new PolyDivider();
        return divider.validateDivision(f) == null ? divider.divide() : f;
    }

    /** Solves relation a for operand b (ExpressionEditor.solve). */
    public Expr solvePair(Expr a, Expr b) {
        return Rewrites.rewriteRelation(a, b);
    }

    /** Distributes operand b within a (ExpressionEditor.distribute). */
    public Expr distributePair(Expr a, Expr b) {
        return a.removeFrom(b);
    }

    /** Evaluates b within a (ExpressionEditor.rectify). */
    public Expr rectifyPair(Expr a, Expr b) {
        return Rewrites.evaluateAll(a, b);
    }

    /** Collects the terms around b within a (ExpressionEditor's collect step). */
    public Expr collectPair(Expr a, Expr b) {
        // The result of applyCollectRule is not used and a is returned, so the collect step takes
        // effect only through changes it makes to a.
        Rewrites.applyCollectRule(a, b);
        return a;
    }

    /** Moves b right within a (ExpressionEditor.moveRight). */
    public Expr shiftPair(Expr a, Expr b) {
        return a.replaceNode(new ExpressionHolder(b));
    }

    /** Moves b left within a (ExpressionEditor.moveLeft). */
    public Expr collapsePair(Expr a, Expr b) {
        return a.replaceRef(new ExpressionHolder(b));
    }

    /** Puts e in place of the pattern slot of modification (ExpressionEditor.applyModification). */
    public Expr applyModification(Expr modification, Expr e) {
        // makeUnit supplies the empty pattern that replaceSubtree looks for within modification.
        return modification.replaceSubtree(makeUnit(), e);
    }

    // Builders that callers use and that had no counterpart here (add new ones just above this line)
}
