/*
 * Tests of the plotter and its PlotView controller, driven through the calls the app makes and
 * checked on sampled values, labels and pointer gestures. setUp swaps the shared AppContext for a
 * TestContext that runs posted tasks at once and records messages in the static log, and clears
 * the singleton Plotter. tearDown restores the saved context and clears again, so no plots leak
 * between tests. plot() parses, registers, plots and evaluates a reset view, and render() replays
 * drawing on a proxy Renderer. Tests then call evaluate, gestures or view commands and read plots
 * back by index.
 */
package com.c.a.d.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.book.core.AppContext;
import com.book.core.Feature;
import com.book.core.Position;
import com.c.a.expr.BoundingBox;
import com.c.a.expr.Equation;
import com.c.a.expr.Expr;
import com.c.a.expr.ExprException;
import com.cymero.expr.MathParser;
import com.cymero.expr.ModelRegistry;
import com.cymero.expr.Renderer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlotTest {
    /**
     * Static so the static nested TestContext can append to it; setUp clears it.
     */
    static final List<String> log = new ArrayList<>();

    static class TestContext extends AppContext {
        /**
         * Sets the inherited static instance; setUp keeps getInstance() first so tearDown can put
         * the previous context back.
         */
        static void use(AppContext context) { instance = context; }
        public String bytesToString(byte[] bytes) { return new String(bytes); }
        /**
         * Runs tasks synchronously, so work the view posts has finished when a call returns and
         * tests can assert right after it.
         */
        public void postTask(Runnable task) { task.run(); }
        public void logEvent(String type, String id, Object param) { }
        public byte[] loadBytes(String name) { return null; }
        public String[] listFiles(String folder) { return new String[0]; }
        public InputStream openStream(String name) { return null; }
        public String getProductName() { return "test"; }
        /**
         * Both output channels feed log, which is how the error tests read messages.
         */
        public void writeLine(String msg) { log.add(msg); }
        public void notifyUser(String msg) { log.add(msg); }
    }

    /**
     * Plotter is a singleton shared across tests, hence the clearPlots in both setUp and tearDown.
     */
    final Plotter plotter = Plotter.getInstance();
    AppContext saved;
    /**
     * Counted by the callback given to PlotView in plot(); command tests expect exactly one.
     */
    int repaints;

    @Before
    public void setUp() {
        saved = AppContext.getInstance();
        TestContext.use(new TestContext());
        log.clear();
        plotter.clearPlots();
    }

    @After
    public void tearDown() {
        TestContext.use(saved);
        plotter.clearPlots();
    }

    /**
     * Fills the plotter as ActivityAlgebra.plotExpressions does (a registry of the page's
     * definitions, then plotAll) and builds the controller as the Android PlotView does.
     */
    PlotView plot(String... texts) throws Exception {
        ModelRegistry registry = new ModelRegistry();
        Expr[] list = new Expr[texts.length];
        for (int i = 0; i < texts.length; i++) {
            list[i] = MathParser.getInstance().parseExpression(texts[i]);
            try {
                // Only equations enter the registry; one whose toSystem throws is still plotted,
                // just without an entry.
                if (list[i] instanceof Equation) registry.putEntry(((Equation) list[i]).toSystem());
            } catch (ExprException e) { }
        }
        // The registry is in place before plotAll and evaluate run, so a plot such as g(x)=a*x can
        // find a from a=3.
        plotter.config = registry;
        plotter.plotAll(list);
        // resetZoom gives the default -1..1 range at scale 100 with origin 100, and evaluate
        // samples every plot over it.
        PlotView view = new PlotView(() -> repaints++);
        view.resetZoom();
        view.evaluate();
        return view;
    }

    /**
     * Draws on an 800x800 surface that lays out each atom as a 10x10 box; returns the labels drawn
     * boxed, which is how hidden (selected) plots are shown.
     */
    List<String> render(PlotView view) {
        List<String> boxed = new ArrayList<>();
        // A dynamic proxy implements all of Renderer: layoutAtom puts each atom's 10-wide box at
        // the given Position, line as left and column as baseline, so labels can later be hit by
        // coordinates, and drawBox records the boxed label.
        view.render((Renderer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Renderer.class }, (p, m, a) -> {
            if (m.getName().equals("layoutAtom")) {
                BoundingBox box = ((Expr) a[0]).bounds;
                box.left = ((Position) a[1]).line;
                box.baseline = ((Position) a[1]).column;
                box.width = 10;
                box.above = 8;
                box.below = 2;
            }
            if (m.getName().equals("drawBox")) boxed.add(a[0].toString());
            // Any int query, such as a surface size, gets 800 and any float query 10; void and
            // other methods get null.
            return m.getReturnType() == int.class ? (Object) 800 : m.getReturnType() == float.class ? (Object) 10f : null;
        }));
        return boxed;
    }

    Plot at(int index) {
        // Plots sit in the order plotAll added them.
        return (Plot) plotter.plots.get(index);
    }

    @Test
    public void functionIsSampledOverTheViewport() throws Exception {
        plot("y=x*x+1");
        SampledPlot curve = (SampledPlot) at(0);
        assertEquals("y(x)", curve.toString());
        assertEquals("x⋅x+1", curve.getExpression().toString());
        // -1..1 in steps of 0.1
        assertEquals(21, curve.values.length);
        assertEquals(2, curve.values[0], 1e-5);
        // Index i samples x=-1+0.1·i: index 5 is -0.5, giving 0.25+1=1.25, and index 10 is 0,
        // giving 1.
        assertEquals(1.25, curve.values[5], 1e-5);
        assertEquals(1, curve.values[10], 1e-5);
        assertEquals(2, curve.values[20], 1e-5);
    }

    @Test
    public void equationFormsPickTheCurve() throws Exception {
        plot("x*x=y", "0=x*x-1", "x*x=2*x");
        assertEquals("[y(x), x⋅x-1(x), x⋅x-2⋅x(x)]", plotter.plots.toString());
        // At x=-1 the three curves are 1, 1-1=0 and 1+2=3; the label names y when it stands alone,
        // otherwise the non-zero side.
        assertEquals(1, ((SampledPlot) at(0)).values[0], 1e-5);
        assertEquals(0, ((SampledPlot) at(1)).values[0], 1e-5);
        assertEquals(3, ((SampledPlot) at(2)).values[0], 1e-5);
    }

    @Test
    public void sliderValueChangeReevaluatesTheDependentCurve() throws Exception {
        PlotView view = plot("a=3", "g(x)=a*x");
        ScalarPlot slider = (ScalarPlot) at(0);
        SampledPlot curve = (SampledPlot) at(1);
        // At x=1, a*x with a=3 is 3.
        assertEquals(3, curve.values[20], 1e-5);
        SliderHandle handle = slider.graphic;
        // The knob's screen x is originX plus value times xScale, so the press lands on it.
        float x = (float) (handle.originX + handle.sliderValue * handle.xScale);
        PointerHandler navigator = view.getNavigator();
        assertTrue(navigator.onPress(1000, x, handle.originY));
        // A 100 px drag moves a from 3 to 4; after the release the dependent curve is re-sampled,
        // 4 at x=1 and -4 at x=-1.
        navigator.onDrag(x + 100, handle.originY);
        navigator.onTap(x + 100, handle.originY);
        assertEquals("a→4", slider.getExpression().toString());
        assertEquals(4, curve.values[20], 1e-5);
        assertEquals(-4, curve.values[0], 1e-5);
    }

    @Test
    public void aRangeWithNoSamplesDrawsNothing() throws Exception {
        PlotView view = plot("f(x)=x", "(x,y)=(t,t*t)");
        // xMax below xMin leaves an empty range; the paired plot's renderer range is set too, and
        // neither plot draws a sample.
        plotter.viewport.xMax = -1.15f;
        ((PairedPlot) at(1)).getRenderer().xMax = -1.15f;
        view.evaluate();
        render(view);
        assertEquals(0, ((SampledPlot) at(0)).values.length);
        assertEquals(0, ((PairedPlot) at(1)).pointCount());
    }

    @Test
    public void parametricPairIsSampledOverItsParameter() throws Exception {
        // t runs -1..1 in 0.1 steps, 21 points; index 15 is t=0.5, so x=0.5 and y=0.25, and the
        // second pair at t=1 gives X=2, Y=1.
        plot("(x,y)=(t,t*t)", "(X(t)=2*t,Y(t)=t)");
        assertEquals("[x(t),y(t), X(t),Y(t)]", plotter.plots.toString());
        PairedPlot pair = (PairedPlot) at(0);
        assertEquals("(t,t⋅t)", pair.getExpression().toString());
        assertEquals(21, pair.pointCount());
        assertEquals(-1, pair.xs[0], 1e-5);
        assertEquals(1, pair.ys[0], 1e-5);
        assertEquals(0.5, pair.xs[15], 1e-5);
        assertEquals(0.25, pair.ys[15], 1e-5);
        PairedPlot other = (PairedPlot) at(1);
        assertEquals(2, other.xs[20], 1e-5);
        assertEquals(1, other.ys[20], 1e-5);
    }

    @Test
    public void pointListPlotsItsPoints() throws Exception {
        plot("((1,2),(3,4),(5,0))", "((1,2),(3,4),(5,6),(7,8))");
        // The label shows first..last; the four-point expression prints its first two points and
        // its last with an ellipsis between.
        assertEquals("[(1,2)..(5,0), (1,2)..(7,8)]", plotter.plots.toString());
        SeriesSolver points = (SeriesSolver) at(0);
        assertArrayEquals(new double[] { 1, 3, 5 }, points.xs, 0);
        assertArrayEquals(new double[] { 2, 4, 0 }, points.ys, 0);
        assertEquals("((1,2),(3,4),...,(7,8))", at(1).getExpression().toString());
        List<String> errors = new ArrayList<>();
        // Each malformed list throws inside plot() before adding anything, so only the two earlier
        // plots remain.
        for (String bad : new String[] { "((1,2),3)", "((1,2),(3,4,5))" }) {
            try {
                plot(bad);
                fail(bad);
            } catch (Exception e) {
                errors.add(e.getMessage());
            }
        }
        assertEquals("[3 is not a tuple, (3,4,5) should have two elements]", errors.toString());
        assertEquals(2, plotter.plots.size());
    }

    @Test
    public void tappingALabelHidesAndUnhidesThePlot() throws Exception {
        PlotView view = plot("f(x)=x", "g(x)=2*x");
        // Nothing is boxed until a label is tapped; left+1 on the baseline falls inside the box
        // render laid out for that label.
        assertEquals("[]", render(view).toString());
        BoundingBox label = at(1).getExpression().bounds;
        PointerHandler navigator = view.getNavigator();
        navigator.onPress(1000, label.left + 1, label.baseline);
        navigator.onTap(label.left + 1, label.baseline);
        assertEquals("[2⋅x]", render(view).toString());
        navigator.onPress(1000, label.left + 1, label.baseline);
        // A second tap on the same label unhides the plot.
        navigator.onTap(label.left + 1, label.baseline);
        assertEquals("[]", render(view).toString());
    }

    @Test
    public void hideAllHidesEveryPlot() throws Exception {
        PlotView view = plot("f(x)=x", "a=1");
        // Every plot is boxed, the scalar slider included, and the single repaint shows the
        // command repaints once.
        view.hideAllPlots();
        assertEquals("[x, a→1]", render(view).toString());
        assertEquals(1, repaints);
    }

    @Test
    public void removeSelectedPlotsRemovesOnlyTheHiddenOnes() throws Exception {
        PlotView view = plot("f(x)=x", "g(x)=2*x", "h(x)=3*x");
        render(view);
        BoundingBox label = at(1).getExpression().bounds;
        // render must run first so label bounds hold screen positions; selectPlotAt hides g, and
        // removal takes only hidden plots, leaving none boxed.
        view.selectPlotAt(label.left, label.baseline);
        view.removeSelectedPlots();
        assertEquals("[f(x), h(x)]", plotter.plots.toString());
        assertEquals("[]", render(view).toString());
        assertEquals(1, repaints);
    }

    @Test
    public void syncAxesGivesEverySliderTheWidestRangeAndSmallestScale() throws Exception {
        PlotView view = plot("a=3", "b=1");
        SliderHandle a = ((ScalarPlot) at(0)).graphic;
        SliderHandle b = ((ScalarPlot) at(1)).graphic;
        // a reaches 4 and b starts at -2 with scale 50: syncAxes gives both -2..4 and the smaller
        // scale, and the viewport takes the scale but keeps its -1..1 range.
        a.xMax = 4;
        b.xMin = -2;
        b.xScale = 50;
        view.syncAxes();
        assertEquals("-2.0..4.0 x50.0", a.xMin + ".." + a.xMax + " x" + a.xScale);
        assertEquals("-2.0..4.0 x50.0", b.xMin + ".." + b.xMax + " x" + b.xScale);
        Viewport viewport = plotter.viewport;
        assertEquals("-1.0..1.0 x50.0", viewport.xMin + ".." + viewport.xMax + " x" + viewport.xScale);
        assertEquals(1, repaints);
    }

    @Test
    public void dragsPanAndZoomAndDoublePressResets() throws Exception {
        PlotView view = plot("f(x)=x*x");
        SampledPlot curve = (SampledPlot) at(0);
        Viewport viewport = plotter.viewport;
        PointerHandler navigator = view.getNavigator();
        // pan: the origin moves with the pointer
        assertTrue(navigator.onPress(1000, 100, 100));
        navigator.onDrag(130, 110);
        navigator.onTap(130, 110);
        // The origin starts at 100,100 after resetZoom, so the 30,10 drag lands it at 130,110.
        assertEquals(130, viewport.originX, 0);
        assertEquals(110, viewport.originY, 0);
        // the right end of the x axis, dragged 100 px, widens the range to 2 and re-samples
        assertTrue(navigator.onPress(1000, 230, 110));
        navigator.onDrag(330, 110);
        navigator.onTap(330, 110);
        // At scale 100, x=1 sits at 230 from origin 130; dragging that end to 330 makes xMax 2,
        // giving 31 samples over -1..2 with the last at 2²=4.
        assertEquals(2, viewport.xMax, 0);
        assertEquals(31, curve.values.length);
        assertEquals(4, curve.values[30], 1e-4);
        // a drag along the x axis zooms by the ratio of the values at the pointer and one step on
        assertTrue(navigator.onPress(1000, 210, 110));
        navigator.onDrag(230, 110);
        navigator.onTap(230, 110);
        assertEquals(120, viewport.xScale, 1e-3);
        // a double press on the plot resets it
        navigator.onPress(100, 150, 110);
        navigator.onTap(150, 110);
        assertEquals("-1.0..1.0 x100.0 at 100.0", viewport.xMin + ".." + viewport.xMax + " x" + viewport.xScale + " at " + viewport.originX);
        // Reset restores -1..1, scale 100 and origin 100, so the curve is back to 21 samples.
        assertEquals(21, curve.values.length);
        // a double press outside it zooms out by 2
        navigator.onPress(100, 700, 700);
        navigator.onTap(700, 700);
        // Zooming out by 2 halves the scale to 50 and doubles the range to -2..2, so 41 samples at
        // step 0.1.
        assertEquals("-2.0..2.0 x50.0", viewport.xMin + ".." + viewport.xMax + " x" + viewport.xScale);
        assertEquals(41, curve.values.length);
    }

    @Test
    public void evaluationTimeIsReported() throws Exception {
        PlotView view = plot("f(x)=x");
        List<Object> times = new ArrayList<>();
        // plot() already evaluated once before the listener was added, so the one reported time
        // comes from the second evaluate.
        view.timingReporter.addListener(times::add);
        view.evaluate();
        assertEquals(1, times.size());
        assertTrue((Long) times.get(0) > 0);
    }

    @Test
    public void unplottableExpressionReportsAnError() throws Exception {
        // Each text fails inside plot() before any plot is added: an inequality is no definition,
        // and two-parameter definitions and expressions with two free names need one parameter.
        for (String bad : new String[] { "x<1", "f(x,y)=x", "x+z" }) {
            try {
                plot(bad);
                fail(bad);
            } catch (ExprException e) {
                log.add(e.getMessage());
            }
        }
        assertEquals("[plot needs function definition, f(x,y) should have one parameter, x+z(x,z) should have one parameter]",
                log.toString());
        assertTrue(plotter.plots.isEmpty());
    }

    @Test
    public void curveThatCannotBeSolvedLogsTheErrorAndDrawsNothing() throws Exception {
        PlotView view = plot("f(x)=x+z");
        List<Object> times = new ArrayList<>();
        view.timingReporter.addListener(times::add);
        view.evaluate();
        // Both evaluations, the one in plot() and the explicit one, log the undefined z; values
        // stay null and a failed evaluation reports no time.
        assertEquals("[[z is undefined], [z is undefined]]", log.toString());
        assertNull(((SampledPlot) at(0)).values);
        assertTrue(times.isEmpty());
    }

    @Test
    public void liteAllowsTwoNonScalarPlots() throws Exception {
        // With the lite feature on, a scalar plot like a=1 does not count toward the limit of two,
        // so h throws after a, f and g are added; finally restores an empty feature set for later
        // tests.
        AppContext.getInstance().setEnabledFeatures(new HashSet<>(Arrays.asList(Feature.lite)));
        try {
            plot("a=1", "f(x)=x", "g(x)=2*x", "h(x)=3*x");
            fail();
        } catch (ExprException e) {
            assertEquals("=Myron Lite supports at most two non-scalar plots.\nTo plot more functions, upgrade to Myron Pro.", e.getMessage());
        } finally {
            AppContext.getInstance().setEnabledFeatures(new HashSet<>());
        }
        assertEquals("[a, f(x), g(x)]", plotter.plots.toString());
    }
}
