/*
 * Maps keyword text read from a DXF stream to enum constants, and records, for header variables,
 * the groups that carry their values. Section, table, block and entity words such as SECTION or
 * LINE use the text-only constructor and carry no groups. The $-prefixed header variables list one
 * Group per value, e.g. $INSBASE lists X, Y and Z. The static getToken(String) builds a
 * text-to-constant map on first use and is how a reader turns a value string into a constant,
 * while toString renders a constant with its group codes for logs.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.galsavex.wc.jdbc.importexport.dxf.Group.*;

public enum Token {
    /**
     * Section and structural keywords; none carry groups, so getGroups returns null for them.
     */
    BLOCKS("BLOCKS"),
    ENDSEC("ENDSEC"),
    EOF("EOF"),
    ENTITIES("ENTITIES"),
    HEADER("HEADER"),
    CLASSES("CLASSES"),
    SECTION("SECTION"),
    TABLE("TABLE"),
    TABLES("TABLES"),
    /**
     * Entity and block keywords; the text is what appears in the file, so matching goes through
     * getToken(String), not name().
     */
    ARC("ARC"),
    ATTDEF("ATTDEF"),
    ATTRIB("ATTRIB"),
    BLOCK("BLOCK"),
    CIRCLE("CIRCLE"),
    DIMENSION("DIMENSION"),
    /**
     * The file text starts with a digit, which a Java identifier cannot, so the constant name
     * differs from its text; looking up "3DFACE" returns FACE3D.
     */
    FACE3D("3DFACE"),
    INSERT("INSERT"),
    LINE("LINE"),
    LINE3D("3DLINE"),
    POINT("POINT"),
    POLYLINE("POLYLINE"),
    SEQEND("SEQEND"),
    SHAPE("SHAPE"),
    SOLID("SOLID"),
    TEXT("TEXT"),
    TRACE("TRACE"),
    /**
     * Table entry keywords, also built without groups.
     */
    LAYER("LAYER"),
    LTYPE("LTYPE"),
    STYLE("STYLE"),
    ENDTAB("ENDTAB"),
    VERTEX("VERTEX"),
    VIEW("VIEW"),
    VPORT("VPORT"),
    UCS("UCS"),
    APPID("APPID"),
    DIMSTYLE("DIMSTYLE"),
    DWGMGR("DWGMGR"),
    ENDBLK("ENDBLK"),
    /**
     * Header variables keep the leading $ as written in the file, and the trailing arguments give,
     * in order, the groups expected for the value; 2D points such as $AXISUNIT list X then Y, and
     * 3D ones add Z.
     */
    ACADVER("$ACADVER", GRAPHIC_PRIMITIVE),
    ANGBASE("$ANGBASE", ANGLE),
    ANGDIR("$ANGDIR", INTEGER),
    ATTDIA("$ATTDIA", INTEGER),
    ATTMODE("$ATTMODE", INTEGER),
    ATTREQ("$ATTREQ", INTEGER),
    AUNITS("$AUNITS", INTEGER),
    AUPREC("$AUPREC", INTEGER),
    AXISMODE("$AXISMODE", INTEGER),
    AXISUNIT("$AXISUNIT", X,Y),
    BLIPMODE("$BLIPMODE", INTEGER),
    CECOLOR("$CECOLOR", COLOR),
    CELTYPE("$CELTYPE", LINE_TYPE_NAME),
    CHAMFERA("$CHAMFERA", DOUBLE),
    CHAMFERB("$CHAMFERB", DOUBLE),
    CLAYER("$CLAYER", LAYER_NAME),
    COORDS("$COORDS", INTEGER),
    DIMALT("$DIMALT", INTEGER),
    DIMALTD("$DIMALTD", INTEGER),
    DIMALTF("$DIMALTF", DOUBLE),
    DIMAPOST("$DIMAPOST", STRING),
    DIMASO("$DIMASO", INTEGER),
    DIMASZ("$DIMASZ", DOUBLE),
    DIMBLK("$DIMBLK", STRING),
    DIMBLK1("$DIMBLK1", STRING),
    DIMBLK2("$DIMBLK2", STRING),
    DIMCEN("$DIMCEN", DOUBLE),
    DIMDLE("$DIMDLE", DOUBLE),
    DIMDLI("$DIMDLI", DOUBLE),
    DIMEXE("$DIMEXE", DOUBLE),
    DIMEXO("$DIMEXO", DOUBLE),
    DIMLFAC("$DIMLFAC", DOUBLE),
    DIMLIM("$DIMLIM", INTEGER),
    DIMPOST("$DIMPOST", STRING),
    DIMRND("$DIMRND", DOUBLE),
    DIMSAH("$DIMSAH", INTEGER),
    DIMSCALE("$DIMSCALE", INTEGER),
    DIMSE1("$DIMSE1", INTEGER),
    DIMSE2("$DIMSE2", INTEGER),
    DIMSHO("$DIMSHO", INTEGER),
    DIMSOXD("$DIMSOXD", INTEGER),
    DIMTAD("$DIMTAD", INTEGER),
    DIMTIH("$DIMTIH", INTEGER),
    DIMTIX("$DIMTIX", INTEGER),
    DIMTM("$DIMTM", DOUBLE),
    DIMTOFL("$DIMTOFL", INTEGER),
    DIMTOH("$DIMTOH", INTEGER),
    DIMTOL("$DIMTOL", INTEGER),
    DIMTP("$DIMTP", DOUBLE),
    DIMTSZ("$DIMTSZ", DOUBLE),
    DIMTVP("$DIMTVP", DOUBLE),
    DIMTXT("$DIMTXT", DOUBLE),
    DIMZIN("$DIMZIN", INTEGER),
    DRAGMODE("$DRAGMODE", INTEGER),
    DRAGP1("$DRAGP1", INTEGER),
    DRAGP2("$DRAGP2", INTEGER),
    ELEVATION("$ELEVATION", DOUBLE),
    EXTMAX("$EXTMAX", X,Y),
    EXTMIN("$EXTMIN", X,Y),
    FASTZOOM("$FASTZOOM", INTEGER),
    FILLETRAD("$FILLETRAD", DOUBLE),
    FILLMODE("$FILLMODE", INTEGER),
    FLATLAND("$FLATLAND", INTEGER),
    GRIDMODE("$GRIDMODE", INTEGER),
    GRIDUNIT("$GRIDUNIT", X,Y),
    HIGHLIGHT("$HIGHLIGHT", INTEGER),
    HANDLING("$HANDLING", INTEGER),
    HANDSEED("$HANDSEED", STRING),
    INSBASE("$INSBASE", X,Y,Z),
    LIMCHECK("$LIMCHECK", INTEGER),
    LIMMAX("$LIMMAX", X,Y),
    LIMMIN("$LIMMIN", X,Y),
    LTSCALE("$LTSCALE", DOUBLE),
    LUNITS("$LUNITS", INTEGER),
    LUPREC("$LUPREC", INTEGER),
    MENU("$MENU",GRAPHIC_PRIMITIVE),
    MIRRTEXT("$MIRRTEXT", INTEGER),
    ORTHOMODE("$ORTHOMODE", INTEGER),
    OSMODE("$OSMODE", INTEGER),
    PDMODE("$PDMODE", INTEGER),
    PDSIZE("$PDSIZE", DOUBLE),
    PLINEWID("$PLINEWID", DOUBLE),
    QTEXTMODE("$QTEXTMODE", INTEGER),
    REGENMODE("$REGENMODE", INTEGER),
    SKETCHINC("$SKETCHINC", DOUBLE),
    SKPOLY("$SKPOLY", INTEGER),
    SNAPANG("$SNAPANG", ANGLE),
    SNAPBASE("$SNAPBASE", X,Y),
    SNAPISOPAIR("$SNAPISOPAIR", INTEGER),
    SNAPMODE("$SNAPMODE", INTEGER),
    SNAPSTYLE("$SNAPSTYLE", INTEGER),
    SNAPUNIT("$SNAPUNIT", X,Y),
    SPLFRAME("$SPLFRAME", INTEGER),
    SPLINESEGS("$SPLINESEGS", INTEGER),
    SPLINETYPE("$SPLINETYPE", INTEGER),
    SURFTAB1("$SURFTAB1", INTEGER),
    SURFTAB2("$SURFTAB2", INTEGER),
    SURFTYPE("$SURFTYPE", INTEGER),
    SURFU("$SURFU", INTEGER),
    SURFV("$SURFV", INTEGER),
    TDCREATE("$TDCREATE", DOUBLE),
    TDINDWG("$TDINDWG", DOUBLE),
    TDUPDATE("$TDUPDATE", DOUBLE),
    TDUSRTIMER("$TDUSRTIMER", DOUBLE),
    TEXTSIZE("$TEXTSIZE", DOUBLE),
    TEXTSTYLE("$TEXTSTYLE", FONT_TYPE_NAME),
    THICKNESS("$THICKNESS", DOUBLE),
    TRACEWID("$TRACEWID", DOUBLE),
    UCSNAME("$UCSNAME", STRING),
    UCSORG("$UCSORG", X,Y,Z),
    UCSXDIR("$UCSXDIR", X,Y,Z),
    UCSYDIR("$UCSYDIR", X,Y,Z),
    USERI1("$USERI1", INTEGER),
    USERI2("$USERI2", INTEGER),
    USERI3("$USERI3", INTEGER),
    USERI4("$USERI4", INTEGER),
    USERI5("$USERI5", INTEGER),
    USERR1("$USERR1", DOUBLE),
    USERR2("$USERR2", DOUBLE),
    USERR3("$USERR3", DOUBLE),
    USERR4("$USERR4", DOUBLE),
    USERR5("$USERR5", DOUBLE),
    USRTIMER("$USRTIMER", INTEGER),
    VIEWCTR("$VIEWCTR", X,Y),
    VIEWDIR("$VIEWDIR", X,Y,Z),
    VIEWSIZE("$VIEWSIZE", DOUBLE),
    WORLDVIEW("$WORLDVIEW", INTEGER)
    ;

    /**
     * Exact text as it appears in the file; serves as the lookup key and as the start of toString.
     */
    private String token;
    /**
     * Groups expected for the value, in order; left null by the one-argument constructor, so
     * callers must check before iterating.
     */
    Group[] groups;

    private Token(String token) {
        this.token = token;
    }

    /**
     * Varargs keeps the order written in the constant, e.g. X then Y for $EXTMIN.
     */
    private Token(String token, Group... groups) {
        this.token = token;
        this.groups = groups;
    }

    @Nullable
    public Group[] getGroups() {
        return groups;
    }

    @NotNull
    public String getToken() {
        return token;
    }

    /**
     * Text-to-constant index, built on the first lookup and never rebuilt.
     */
    private static Map<String, Token> tokens=null;
    /**
     * Returns the constant whose text equals the argument exactly, or null when none does; the
     * match is case-sensitive and expects trimmed text, as TokenReader passes it.
     */
    public static Token getToken(String token) {
        // The lock lets only one thread build and assign the map; once it is non-null it is only
        // read.
        synchronized (Token.class) {
            if(tokens==null) {
                Token[] values = Token.values();
                tokens= new HashMap <>();
                for (Token t: values) {
                    tokens.put(t.token, t);
                }
            }
        }
        // A plain HashMap lookup, so an unknown word and a null argument both give null.
        return tokens.get(token);
    }

    /**
     * Formats as the text followed by the group codes in brackets, e.g. $AXISUNIT prints as
     * $AXISUNIT[x,y] where x and y are the values of getCode() for X and Y; constants without
     * groups print bare text such as SECTION.
     */
    public String toString() {
        StringBuilder text = new StringBuilder(20);
        text.append(getToken());
        Group[] groups = getGroups();
        if (groups != null && groups.length>0) {
            text.append('[');
            // The first code is written without a separator so commas only appear between codes.
            text.append(groups[0].getCode());
            if(groups.length>1) {
                for (int g = 1; g < groups.length; g++) {
                    Group group = groups[g];
                    text.append(',').append(group.getCode());
                }
            }
            text.append(']');
        }
        return text.toString();
    }
}
