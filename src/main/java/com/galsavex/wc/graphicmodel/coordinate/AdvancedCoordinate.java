/*
 * Vector arithmetic and point behaviour shared by all advanced coordinates, built on the
 * size/get/set component access that subclasses supply. Binary operations write their result into
 * this instance and return it, which lets the assign* forms chain. An optional text label
 * (pointScript) follows the point in several places. Selection, activation, affine moves, bounds,
 * cloning, settings reset and serialization all pass to the label, and both setPointScript and
 * readExternal make this point the label's parent. Persistence is written to XML as a COORDINATE
 * element with optional SETTINGS and T_SETTINGS children. Stream persistence writes coordNum and
 * the label, and subclasses append their components after these.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import com.galsavex.wc.graphicmodel.AdvancedGraphicFeature;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.editor.CoordinateEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.objectrenderer.CoordinateRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.util.Math2;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.xml.transform.sax.TransformerHandler;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Subclasses provide size, get, set and the X/Y accessors; every loop here reads components only
 * through them.
 */
public abstract class AdvancedCoordinate extends AdvancedGraphicFeature implements Coordinate {
    private static final long serialVersionUID = 6706753379208274533L;

    /**
     * Optional label; when null, getBound returns null and the label branches in XML output are
     * skipped.
     */
    private GPText pointScript;
    /**
     * Defaults to 1 and is persisted as the "cnum" XML attribute and in the object stream.
     */
    private int coordNum=1;

    public void assign(Vector vv){
        // Runs to the larger of the two sizes. For the 2D/3D/4D classes, set ignores indices past
        // their own size, while the array-backed class throws for them.
        for(int i=0,size=Math.max(size(),vv.size()); i<size;i++) set(i,vv.get(i));
    }

    public double norm(){
        double sum=0.0;

        // Euclidean length from the sum of squares; (3,4) gives sqrt(25) = 5.
        for(int i=0,size=size();i<size;i++) sum+=get(i)*get(i);
        return Math.sqrt(sum);
    }

    /**
     * Runs to the larger size, so with mismatched sizes the shorter operand's get must cope with
     * out-of-range indices.
     */
    public double scale(Vector vv) throws IndexOutOfBoundsException{
        double scale=0.0;
        // This is the dot product: (1,2) and (3,4) give 11.
        for (int i=0,size=Math.max(size(),vv.size());i<size;i++) scale+=get(i)*vv.get(i);

        return scale;
    }

    public boolean hasNaN(){
        // Stops at the first NaN; an empty vector gives false.
        for(int i=0,size=size();i<size;i++)
        if(Double.isNaN(get(i))) return true;
        return false;
    }

    @NotNull
    public AdvancedCoordinate sum(@NotNull Vector va, @NotNull Vector vb){
        for(int i=0,size=Math.max(va.size(),vb.size());i<size;i++) set(i,va.get(i) + vb.get(i));
        return this;
    }

    @NotNull
    public AdvancedCoordinate sub(@NotNull Vector va,@NotNull Vector vb){
        for(int i=0,size=Math.max(va.size(),vb.size());i<size;i++) set(i,va.get(i) - vb.get(i));
        return this;
    }

    @NotNull
    public AdvancedCoordinate mult(@NotNull Vector vv,double a){
        // Loops over this vector's size, not vv's; (1,2) times 3 gives (3,6).
        for(int i=0,size=size(); i<size;i++) set(i,vv.get(i)*a);
        return this;
    }

    @NotNull
    public AdvancedCoordinate div(Vector vv,double a){
        // Division follows IEEE rules: a zero divisor gives infinities, or NaN for 0/0, which
        // hasNaN can detect.
        for(int i=0,size=size(); i<size;i++) set(i,vv.get(i)/a);
        return this;
    }

    /**The assign* operations assign the results to this instance and return it.*/
    @NotNull
    public Vector assignSum(@NotNull Vector vb){
        return sum(this,vb);
    }

    @NotNull
    public Vector assignSub(@NotNull Vector vb){
        return sub(this,vb);
    }

    @NotNull
    public Vector assignMult(double a){
        return mult(this, a);
    }

    @NotNull
    public Vector assignDiv(double a){
        return div(this,a);
    }


    public double len(Vector vv){
        // Euclidean distance; (0,0) to (3,4) gives 5. Sizes must match, otherwise
        // IndexOutOfBoundsException is thrown.
        if(vv.size()==size()){
            double scale=0.0,v=0.0;
            for (int i=0;i<size();i++) {
                v=get(i)-vv.get(i);
                scale+=v*v;
            }
            return Math.sqrt(scale);
        }else throw new IndexOutOfBoundsException("scale(Vector vv): vv.size() != size()");
    }

    @NotNull
    public double[] toArray(){
        // Returns a new array holding the current component values.
        double[] result=new double[size()];
        for(int i=0;i<result.length;i++) result[i]=get(i);
        return result;
    }

    /**
     * Accepts any Vector implementation and treats points within distance 1e-5 as equal.
     */
    public boolean equals(Object o){
        if (o == this) return true;
        if ((o != null)&& (o instanceof Vector)){
            return equals((Vector)o,1e-5);
        }
        return false;
    }

    public boolean equals(Vector vv,double delta){
        if (vv == null) return false;
        if (this == vv) return true;
        if (size() != vv.size()) return false;

        double sum=0.0, v=0.0;
        for(int i=0,size=size();i<size;i++){
            v=get(i)-vv.get(i);
            sum+=v*v;
        }
        // The check is strict on squared distance: a gap of exactly delta gives 1e-10 < 1e-10,
        // which is false, so the points are unequal.
        return sum<delta*delta;
    }

    public void move(double dx, double dy){
        // Relative shift, ignored for non-editable points; the subclass setXY also shifts the
        // label by the same delta.
        if(this.isEditable()) setXY(getX()+dx,getY()+dy);
    }

    /**
     * Changes only X and Y and does not check isEditable; any components beyond the first two stay
     * as they are.
     */
    public void moveAffine(AffineTransform affineTransform){
        Point2D.Double p=new Point2D.Double();
        affineTransform.transform(new Point2D.Double(getX(),getY()),p);
        setX(p.getX());
        setY(p.getY());
        if(getPointScript()!=null) getPointScript().moveAffine(affineTransform);
    }

    /**
     * The X/Y of the argument act as a displacement (dx, dy), not as a target position;
     * non-Coordinate arguments are ignored.
     */
    public void moveCoordinates(GraphicFeature gfnew) {
        if (gfnew instanceof Coordinate) {
            Coordinate coordinate = (Coordinate) gfnew;
            move(coordinate.getX(), coordinate.getY());
        }
    }

    /**
     * Deselecting also deactivates. The label follows only when includeChild is true.
     */
    public void setSelected(boolean selected, boolean includeChild) {
        super.setSelected(selected,includeChild);
        if(!selected) super.setActive(false,includeChild);
        if(includeChild){
            if(getPointScript()!=null) getPointScript().setSelected(selected,true);
        }
    }

    public void setActive(boolean active, boolean includeChild) {
        super.setActive(active, includeChild);
        if(includeChild){
            if(getPointScript()!=null) getPointScript().setActive(active,true);
        }
    }

    /**
     * Intentionally empty because getBound rebuilds the rectangle on every call.
     */
    public void resetBound(){}

    /**
     * With a label, the bound is the point's zero-size rectangle grown to cover the label's bound.
     */
    public BoundRect getBound(){
        BoundRect br;
        if(getPointScript()!=null){
            br=new BoundRect(getX(),getY(),getX(),getY());
            br.add(getPointScript().getBound());
            return br;
        }
        else return null;
    }

    /**
     * Returns this coordinate if its GPText script was removed, otherwise null.
     */
    public GraphicFeature remove(GraphicFeature elem) {
        // elem must be non-null. Removing the label creates CoordinateSettings if none exist,
        // switches number drawing off and detaches the label.
        if(elem.equals(getPointScript())){
            if (getSettings(false)==null) setSettings(new CoordinateSettings());
            ((CoordinateSettings)getSettings(false)).setDrawNum(Boolean.valueOf(false));
            setPointScript(null);
            return this;
        }else return null;
    }

    public GraphicFeature nextElement(GraphicFeature gf) {
        // Returns this only when gf is the label; gf must be non-null.
        if(gf.equals(getPointScript())) return this;
        else return null;
    }

    public void roundCoords(int dec) {
        // Rounds only X and Y to dec decimals; higher components stay unchanged.
        setXY(Math2.round(getX(),dec),Math2.round(getY(),dec));
    }

    //---------------------------Settings--------------------------------
    public void resetChildSettings(boolean includeChild){
        // Own settings are dropped only when includeChild is true, but the label's settings are
        // reset in every case.
        super.resetChildSettings(includeChild);
        if(includeChild && getSettings(false)!=null) setSettings(null);
        if(getPointScript()!=null) getPointScript().resetChildSettings(true);
    }


    public void updateBySettings(PaintSettings cs){
        super.updateBySettings(cs);
        // cs must be CoordinateSettings when a label exists, otherwise the cast throws; drawNum
        // decides the label's visibility.
        if(getPointScript()!=null) getPointScript().setVisible(((CoordinateSettings)cs).getDrawNum(true));
    }

    public void newSettings(){
        setSettings(new CoordinateSettings());
    }

    //--------------------------------------------------------------------------------------------
    public GPText getPointScript() {
        return pointScript;
    }

    public void setPointScript(GPText pointScript) {
        this.pointScript = pointScript;
        if(pointScript!=null) pointScript.setParent(this);
    }

    public int getCoordNum() {
        return coordNum;
    }

    public void setCoordNum(int coordNum) {
        this.coordNum = coordNum;
    }

    @Override
    public Coordinate toAdvanced() {
        return this;
    }


    /**
     * (1,2) renders as "[ 1.0 2.0]", with a space before each component.
     */
    public String toString() {
        StringBuilder buffer=new StringBuilder(20);
        buffer.append('[');
        for(int i=0;i<size();i++) buffer.append(' ').append(get(i));
        buffer.append(']');
        return buffer.toString();
    }

    public PaintSettings getSettings(boolean getFromParent){
        // Without own settings, a point whose parent is a reference, text or image borrows the
        // grandparent's settings when they are CoordinateSettings; in every other case it uses the
        // superclass lookup.
        if(super.getSettings(false)==null && getFromParent && (getParent() instanceof GFReference || getParent() instanceof GPText || getParent() instanceof GPImage) && getParent().getParent()!=null && getParent().getParent().getSettings(true) instanceof CoordinateSettings){
                return getParent().getParent().getSettings(true);
        }
        else return super.getSettings(getFromParent);
    }

    //---------------------------Visitor-----------------------------------

    public GraphicFeatureRenderer getRenderer(int profileId) {
        return CoordinateRenderer.getInstance(this,profileId);
    }

    public GraphicFeatureEditor getEditor() {
        return CoordinateEditor.getInstance(this);
    }

    @Override
    public AdvancedCoordinate clone(){
        // Replaces the label with a clone through setPointScript, so the copy's label has the copy
        // as its parent.
        AdvancedCoordinate advancedCoordinate=(AdvancedCoordinate)super.clone();
        if(getPointScript()!=null) advancedCoordinate.setPointScript((GPText)getPointScript().clone());
        return advancedCoordinate;
    }

    public Shape getJavaPrimitive(double dm, int type, double r){
        // r is scaled by 1/dm. With r=4 and dm=2 the shape is 4x4, centred on (x,y). Filled and
        // outline types give identical geometry.
        r/=dm;
        switch(type){
            case CIRCLE:
                return new Ellipse2D.Double(getX()-r, getY()-r,r*2,r*2);
            case FILL_CIRCLE:
                return new Ellipse2D.Double(getX()-r, getY()-r,r*2,r*2);

            case RECTANGLE:
                return new Rectangle2D.Double(getX()-r, getY()-r,r*2,r*2);
            case FILL_RECTANGLE:
                return new Rectangle2D.Double(getX()-r, getY()-r,r*2,r*2);
            case NONE:
                // NONE ignores r and gives a fixed square 0.02/dm wide.
                return new Rectangle2D.Double(getX()-0.01/dm, getY()-0.01/dm,0.01/dm*2,0.01/dm*2);
        }
        return new Rectangle2D.Double(getX()-r, getY()-r,r*2,r*2);

    }

    public void toXML(TransformerHandler docHandler) throws SAXException {
        AttributesImpl attrs;

        attrs = new AttributesImpl();
        // Only X and Y are written as "x;y"; components beyond two are not part of the XML.
        attrs.addAttribute("","","value","CDATA", getX()+";"+getY());
        attrs.addAttribute("","","cnum","CDATA",""+coordNum);
        flagsToXML(attrs);
        if(getPointScript()!=null){
            // "sc" holds the label's two anchor points as four ';'-separated numbers.
            Coordinate begC=getPointScript().getPoint(0), endC=getPointScript().getPoint(1);
            attrs.addAttribute("","","sc","CDATA",begC.getX()+";"+begC.getY()+';'+endC.getX()+";"+endC.getY());
            // The label's own settings must be non-null TextSettings here; the painted text is
            // written only when they hold an alias.
            if(((TextSettings)getPointScript().getSettings(false)).getAlias(false)!=null)
                attrs.addAttribute("","","st","CDATA",getPointScript().getPaintedText());
        }
        // All attributes must be added before startElement; the settings children are nested
        // inside COORDINATE.
        docHandler.startElement("","","COORDINATE",attrs);
        if(getSettings(false)!=null){
            docHandler.startElement("","","SETTINGS",new AttributesImpl());
            getSettings(false).toXML(docHandler);
            docHandler.endElement("","","SETTINGS");
        }

        if(getPointScript()!=null && ((TextSettings)getPointScript().getSettings(false)).getAlias(false)!=null){
            docHandler.startElement("","","T_SETTINGS",new AttributesImpl());
            getPointScript().getSettings(false).toXML(docHandler);
            docHandler.endElement("","","T_SETTINGS");
        }
        docHandler.endElement("","","COORDINATE");
    }

    //---------------------------External------------------------------

    public void writeExternal(ObjectOutput out) throws IOException {
        // Superclass data, then coordNum, then the label; readExternal reads in the same order,
        // and subclasses append their components after these.
        super.writeExternal(out);
        out.writeInt(coordNum);
        out.writeObject(pointScript);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        coordNum=in.readInt();
        pointScript=(GPText)in.readObject();
        // The field is assigned directly, bypassing setPointScript, so the parent link is restored
        // here.
        if(pointScript!=null) pointScript.setParent(this);
    }


    /**
     * Transient, so it is null after deserialization; the setter stores the array reference as
     * given.
     */
    private transient double oldXY[]=null;

    public double[] getOldXY() {
        return oldXY;
    }

    public void setOldXY(double[] oldXY) {
        this.oldXY = oldXY;
    }


}
