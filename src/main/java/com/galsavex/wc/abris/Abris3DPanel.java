/*
 * Builds a Java 3D view of a graphic object and returns it as an AWT component. init3D stores the
 * object, creates a canvas, builds the scene graph and attaches it to a SimpleUniverse that has a
 * mouse orbit behavior. The scene holds an ambient light, two opposing directional lights, a white
 * background and one scaled, rotated transform group. That group holds a 20x20 ground square and
 * one extruded shape per contour of the object, shifted so the object's bounding-box center sits
 * at the origin.
 */
package com.galsavex.wc.abris;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Stripifier;
import com.sun.j3d.utils.geometry.Triangulator;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.Component;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Material;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * Панель с реализацией 3D-представления объекта
 */
public class Abris3DPanel {

    /** Корневая группа ветвей отображения */
    private BranchGroup scene;
    
    /**
     * Set by init3D before createSceneGraph runs, because createObject3D reads the contours and
     * the bound from it.
     */
    private GraphicObject go;
    
    /** 
     * Формирование 3D-представления 
     */
    public Component init3D(GraphicObject go) throws UnsatisfiedLinkError {
        this.go = go;
        // Получить контекст
        Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());

        // Create a simple scene and attach it to the virtual universe
        scene = createSceneGraph();
        SimpleUniverse universe = new SimpleUniverse(canvas);
        ViewingPlatform viewingPlatform = universe.getViewingPlatform();
        // Moves the viewer back along +Z so that the scene, which is centered on the origin, is in
        // view.
        viewingPlatform.setNominalViewingTransform();

        // Возможность вращения GO
        universe.addBranchGraph(scene);
        // REVERSE_ALL inverts the mouse directions for rotate, translate and zoom; the behavior
        // only runs while the view is inside the 100-unit scheduling bounds set next.
        OrbitBehavior vpb = new OrbitBehavior(canvas, OrbitBehavior.REVERSE_ALL);
        vpb.setSchedulingBounds(new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0));
        viewingPlatform.setViewPlatformBehavior(vpb);

        // The declared UnsatisfiedLinkError is what Java 3D raises when its native libraries can't
        // be loaded for the canvas.
        return canvas;
    }

    /**
     * Создать корневую группу для 3D-сцены
     */
    private BranchGroup createSceneGraph() {
        BranchGroup root = new BranchGroup();
        // Lights and background affect only geometry inside this radius-100 sphere around the
        // origin; after the 0.1 scale, that means model coordinates within about 1000 units of the
        // object's center.
        BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);

        Color3f ambientColor = new Color3f(0.6f, 0.6f, 0.6f);
        AmbientLight ambientLightNode = new AmbientLight(ambientColor);
        ambientLightNode.setInfluencingBounds(bounds);
        root.addChild(ambientLightNode);

        Color3f lColor1 = new Color3f(0.2f, 0.2f, 0.2f);
        Vector3f lDir1 = new Vector3f(1.0f, 1.0f, 1.0f);
        DirectionalLight lgt1 = new DirectionalLight(lColor1, lDir1);
        lgt1.setInfluencingBounds(bounds);
        root.addChild(lgt1);

        Color3f lColor2 = new Color3f(0.6f, 0.6f, 0.6f);
        Vector3f lDir2 = new Vector3f(-1.0f, -1.0f, -1.0f);
        // A brighter light shines opposite to lgt1, so faces turned either way get some
        // directional shading.
        DirectionalLight lgt2 = new DirectionalLight(lColor2, lDir2);
        lgt2.setInfluencingBounds(bounds);
        root.addChild(lgt2);

        Color3f bgColor = new Color3f(1.0f, 1.0f, 1.0f);
        Background bg = new Background(bgColor);
        bg.setApplicationBounds(bounds);
        root.addChild(bg);
        root.addChild(create3DWorld());
        root.compile();
        return root;
    }

    /**
     * Настройка отображения 3D примитивов 
     */
    private Appearance createAppearance() {
        Color3f materialColor = new Color3f(0.0f, 0.0f, 0.0f);
        Color3f specularColor = new Color3f(1.0f, 1.0f, 1.0f);
        Color3f emissiveColor = new Color3f(1.0f, 1.0f, 0.0f);
        float shininess = 80.0f;

        Appearance ap = new Appearance();
        // The Material constructor takes ambient, emissive, diffuse, specular and shininess in
        // that order, so the walls get yellow ambient and diffuse color, no emission and white
        // highlights.
        ap.setMaterial(new Material(emissiveColor, materialColor, emissiveColor, specularColor, shininess));
        return ap;
    }

    /**
     * Создание 3D-примитивов объекта (Shape3D) 
     */
    private TransformGroup create3DWorld() {

        Appearance ap = createAppearance();

        Transform3D transform = new Transform3D();
        transform.setScale(0.1);

        Transform3D rotationTransform = new Transform3D();
        rotationTransform.rotX(Math.toRadians(120));
        // The combined matrix is scale times rotation, so points are rotated 120° about X first
        // and then scaled. For example, an extrusion point (0,0,-1) rotates to about (0,0.866,0.5)
        // and then scales to (0,0.087,0.05).
        transform.mul(rotationTransform);

        TransformGroup result = new TransformGroup(transform);
        // The ground shares the transform, so its ±10 square becomes ±1 after scaling.
        result.addChild(createLand());
        createObject3D(result, ap);

        return result;
    }

    /**
     * Формирование 3D-примитивов объекта (Shape3D) 
     */
    private void createObject3D(TransformGroup objTrans, Appearance ap) {
        // Определить центр объекта для перемещения всех его примитивов в начало координат
        Coordinate position = go.getBound().getCenter();
        // Цикл по контурам
        for (int i = 0; i < go.numContours(); i++) {
            // Every contour is shifted by the same center, which keeps the contours in their
            // relative positions.
            objTrans.addChild(create3DPrimitive(go.getContour(i), position.getX(), position.getY(), ap));
        }
    }
    
    /**
     * Построение 3D-примитива
     */
    private Shape3D create3DPrimitive(GraphicPrimitive primitive, double xTranslate, double yTranslate, Appearance ap) {
        // Фигуры (по вершинам) по контуру
        double[] s = new double[primitive.numPoints()*3*4];
        // Подготовка координат контура (фигуры)
        int coord = 0;
        // Each point adds one wall quad of 4 vertices × 3 doubles, which fills the numPoints*12
        // array exactly. Because the last point pairs with point 0, the contour is treated as
        // closed. A 4-point contour gives 48 doubles, which is 16 vertices or 4 quads.
        for(int pi =0; pi<primitive.numPoints(); pi++) {
            Coordinate p1 = primitive.getPoint(pi);
            Coordinate p2 = null;
            if (primitive.numPoints() == pi+1)
                p2 = primitive.getPoint(0);
            else
                p2 = primitive.getPoint(pi+1);
            // Добавление четырех вершин стены (сторона, образуемая двумя соседними точками)
            // P1 => P2
            // P1 => P1'
            // P2 => P2'
            // P1' => P2'
            s[coord++]=p1.getX()-xTranslate;
            s[coord++]=p1.getY()-yTranslate;
            s[coord++]=0;
            
            s[coord++]=p1.getX()-xTranslate;
            s[coord++]=p1.getY()-yTranslate;
            // A point whose third coordinate is 0 gets a default depth of -1; otherwise the depth
            // is the negated value, so 5 becomes -5.
            s[coord++]=p1.get(2)==0? -1 : -p1.get(2);
            
            s[coord++]=p2.getX()-xTranslate;
            s[coord++]=p2.getY()-yTranslate;
            s[coord++]=p2.get(2)==0? -1 : -p2.get(2);
            
            s[coord++]=p2.getX()-xTranslate;
            s[coord++]=p2.getY()-yTranslate;
            s[coord++]=0;
        }
        
        // The vertex count s.length/3 is always a multiple of 4, as the quad array needs.
        QuadArray geom = new QuadArray(s.length/3, QuadArray.COORDINATES );
        geom.setCoordinates(0, s);

        // GeometryInfo turns the quads into triangles so that NormalGenerator can add the normals
        // used for lighting.
        GeometryInfo gi = new GeometryInfo(geom);
        // Вычисление нормалей, так как по ним производится сглаживание
        new NormalGenerator().generateNormals(gi);
        
        Shape3D shape = new Shape3D(gi.getGeometryArray(), ap);
        
        // Точки нижнего контура для триангуляции
        double[] p = new double[primitive.numPoints()*3];
        coord = 0;
        // The bottom lies at the extruded depth and follows the same zero-to--1 rule. Its points
        // are taken in reverse order, which reverses the winding and so the side the generated
        // normals face.
        for (int pi = primitive.numPoints()-1; pi >-1; pi--) {
            Coordinate c = primitive.getPoint(pi);
            p[coord++]=c.getX()-xTranslate;
            p[coord++]=c.getY()-yTranslate;
            p[coord++]= c.get(2)==0? -1 : -c.get(2);
        }
        GeometryInfo baseGi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        baseGi.setCoordinates(p);
        // A single strip of all the points makes the whole contour one polygon with no holes.
        baseGi.setStripCounts(new int[] { primitive.numPoints() });
        // Триангуляция (преобразование в трехвершиные фигуры)
        new Triangulator().triangulate(baseGi);
        // Вычисление нормалей, так как по ним производится сглаживание
        new NormalGenerator().generateNormals(baseGi);
        // Объединение треугольников в полосы
        new Stripifier().stripify(baseGi);
        // Walls and bottom become two geometries of one Shape3D, so they share the appearance.
        shape.addGeometry(baseGi.getGeometryArray());
        
        // Without these capabilities, reading or replacing the geometry after the scene is live
        // throws a restricted-access exception.
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        
        return shape;
    }
    
    /**
     * Развертка основание объекта
     */
    private Shape3D createLand() {
        // Координаты точеки, которые входят в фигуру
        double[] ks = new double[4*3];
        // Левый нижний угол
        ks[0]=-10;
        ks[1]=-10;
        ks[2]=0;
        // Левый верхний угол
        ks[3]=-10;
        ks[4]=10;
        ks[5]=0;
        // Правый верхний угол
        ks[6]=10;
        ks[7]=10;
        ks[8]=0;
        // Правый нижний угол
        ks[9]=10;
        ks[10]=-10;
        ks[11]=0;
        
        // Uses the same material layout as createAppearance, but with cyan ambient and diffuse
        // color, so the ground stands apart from the yellow walls.
        Appearance ap = new Appearance();
        Color3f materialColor = new Color3f(0.0f, 0.0f, 0.0f);
        Color3f specularColor = new Color3f(1.0f, 1.0f, 1.0f);
        Color3f emissiveColor = new Color3f(0.0f, 1.0f, 1.0f);
        float shininess = 80.0f;
        ap.setMaterial(new Material(emissiveColor, materialColor, emissiveColor, specularColor, shininess));
        
        // The four corners make one quad at z=0, the plane where every wall starts.
        QuadArray land  = new QuadArray(ks.length/3, QuadArray.COORDINATES | QuadArray.NORMALS);
        land.setCoordinates(0, ks);
        Shape3D shape = new Shape3D(land, ap);
        
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        return shape;
    }
}
