/*
 * Stand-in for the VRML97 loader (org.jdesktop.j3d.loaders.vrml97), which no registry serves.
 * It reads a small subset of "#VRML V2.0 utf8" into a Java3D graph: comments; DEF names (USE is
 * skipped); Transform (translation, rotation, scale, children); Group; Shape with
 * Appearance/Material (diffuseColor, emissiveColor, transparency) and geometry Box, Sphere,
 * Cylinder, Cone and IndexedFaceSet (coord Coordinate point, coordIndex); Background (skyColor)
 * and DirectionalLight (color, intensity, direction). Any other node is skipped with its body.
 * Backgrounds and lights each come in a BranchGroup of their own, not attached to the scene
 * group, and are listed in the scene.
 */
package org.jdesktop.j3d.loaders.vrml97;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.LoaderBase;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;

public class VrmlLoader extends LoaderBase {
	private static final BoundingSphere BOUNDS = new BoundingSphere(new Point3d(), 1e6);
	private static final int FLAGS = Primitive.GENERATE_NORMALS | Primitive.GEOMETRY_NOT_SHARED;

	private StreamTokenizer st;
	private VrmlScene scene;

	public Scene load(String fileName) throws FileNotFoundException {
		return load(new FileReader(fileName));
	}

	public Scene load(URL url) throws FileNotFoundException {
		try {
			return load(new InputStreamReader(url.openStream(), "UTF-8"));
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new ParsingErrorException(e.toString());
		}
	}

	public Scene load(Reader reader) {
		st = new StreamTokenizer(reader);
		st.resetSyntax();
		st.wordChars(33, 255);
		st.whitespaceChars(0, 32);
		st.whitespaceChars(',', ',');
		st.ordinaryChar('{');
		st.ordinaryChar('}');
		st.ordinaryChar('[');
		st.ordinaryChar(']');
		st.commentChar('#');
		st.quoteChar('"');
		scene = new VrmlScene();
		BranchGroup root = new BranchGroup();
		try {
			while (peek() != StreamTokenizer.TT_EOF) {
				Node n = readNode();
				if (n != null) root.addChild(n);
			}
			reader.close();
		} catch (IOException e) {
			throw new ParsingErrorException(e.toString());
		} catch (RuntimeException e) {
			throw new IncorrectFormatException("line " + st.lineno() + ": " + e);
		}
		scene.setSceneGroup(root);
		return scene;
	}

	private int peek() throws IOException {
		int t = st.nextToken();
		st.pushBack();
		return t;
	}

	private String word() throws IOException {
		int t = st.nextToken();
		if (t == StreamTokenizer.TT_WORD || t == '"') return st.sval;
		if (t == StreamTokenizer.TT_EOF) throw new ParsingErrorException("unexpected end of file");
		return String.valueOf((char) t);
	}

	private void expect(char c) throws IOException {
		if (st.nextToken() != c) throw new ParsingErrorException("'" + c + "' expected");
	}

	private double number() throws IOException {
		return Double.parseDouble(word());
	}

	private boolean isNumber() throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_WORD) {
			st.pushBack();
			return false;
		}
		st.pushBack();
		return isNumberWord(st.sval);
	}

	private boolean isNumberWord(String s) {
		char c = s.charAt(0);
		return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
	}

	private double[] numbers() throws IOException {
		List l = new ArrayList();
		boolean list = peek() == '[';
		if (list) st.nextToken();
		while (isNumber()) l.add(Double.valueOf(number()));
		if (list) expect(']');
		double[] r = new double[l.size()];
		for (int i = 0; i < r.length; i++) r[i] = ((Double) l.get(i)).doubleValue();
		return r;
	}

	/** Reads a node statement; returns null for a skipped node. */
	private Node readNode() throws IOException {
		String type = word();
		if (type.equals("DEF")) {
			word();
			type = word();
		} else if (type.equals("USE")) {
			word();
			return null;
		} else if (type.equals("ROUTE")) {
			word();
			word();
			word();
			return null;
		}
		if (type.equals("Transform") || type.equals("Group")) return readGroup(type.equals("Transform"));
		if (type.equals("Shape")) return readShape();
		if (type.equals("Background")) return readBackground();
		if (type.equals("DirectionalLight")) return readLight();
		// VRML97 nodes outside the subset, such as Viewpoint, PointLight or Inline, are dropped
		// with their bodies, so plain.wrl's Viewpoint gives no view here.
		skipBody();
		return null;
	}

	/** Skips a body in braces or brackets, with what it holds. */
	private void skipBody() throws IOException {
		int depth = 0;
		do {
			int t = st.nextToken();
			if (t == StreamTokenizer.TT_EOF) throw new ParsingErrorException("unexpected end of file");
			if (t == '{' || t == '[') depth++;
			else if (t == '}' || t == ']') depth--;
		} while (depth > 0);
	}

	/** Skips the value of an unknown field. */
	private void skipValue() throws IOException {
		int t = st.nextToken();
		if (t == '[') {
			st.pushBack();
			skipBody();
		} else if (t == StreamTokenizer.TT_WORD && st.sval.equals("USE")) {
			word();
		} else if (t == StreamTokenizer.TT_WORD && st.sval.equals("DEF")) {
			word();
			word();
			skipBody();
		} else if (t == StreamTokenizer.TT_WORD && !isWordValue(st.sval) && !isNumberWord(st.sval)) {
			skipBody();
		} else {
			while (isNumber() || peek() == '"' || (peek() == StreamTokenizer.TT_WORD && isWordValue(st.sval))) {
				st.nextToken();
			}
		}
	}

	private boolean isWordValue(String s) {
		return s.equals("TRUE") || s.equals("FALSE") || s.equals("NULL");
	}

	private Group readGroup(boolean transform) throws IOException {
		Vector3d translation = new Vector3d();
		double[] rotation = { 0, 0, 1, 0 };
		double[] scale = { 1, 1, 1 };
		Group g = new Group();
		expect('{');
		while (peek() != '}') {
			String f = word();
			if (f.equals("children")) {
				boolean list = peek() == '[';
				if (list) st.nextToken();
				do {
					if (list && peek() == ']') break;
					Node n = readNode();
					if (n != null) g.addChild(n);
				} while (list);
				if (list) expect(']');
			} else if (f.equals("translation")) {
				translation.set(number(), number(), number());
			} else if (f.equals("rotation")) {
				rotation = new double[] { number(), number(), number(), number() };
			} else if (f.equals("scale")) {
				scale = new double[] { number(), number(), number() };
			} else {
				// center, scaleOrientation and the bbox fields land here and are skipped, so a
				// Transform using them places its children otherwise than VRML97.
				skipValue();
			}
		}
		expect('}');
		if (!transform) return g;
		Transform3D t = new Transform3D();
		t.setRotation(new AxisAngle4d(rotation[0], rotation[1], rotation[2], rotation[3]));
		t.setNonUniformScale(scale[0], scale[1], scale[2]);
		t.setTranslation(translation);
		TransformGroup tg = new TransformGroup(t);
		tg.addChild(g);
		return tg;
	}

	private Node readShape() throws IOException {
		Appearance app = new Appearance();
		double[] geom = null;
		String geomType = null;
		double[] points = null;
		double[] index = null;
		expect('{');
		while (peek() != '}') {
			String f = word();
			if (f.equals("appearance")) {
				readAppearance(app);
			} else if (f.equals("geometry")) {
				geomType = word();
				if (geomType.equals("DEF")) {
					word();
					geomType = word();
				}
				expect('{');
				geom = new double[] { 2, 2, 2 };
				if (geomType.equals("Sphere")) geom = new double[] { 1 };
				if (geomType.equals("Cylinder") || geomType.equals("Cone")) geom = new double[] { 1, 2 };
				while (peek() != '}') {
					String g = word();
					if (g.equals("size")) geom = new double[] { number(), number(), number() };
					else if (g.equals("radius") || g.equals("bottomRadius")) geom[0] = number();
					else if (g.equals("height")) geom[1] = number();
					else if (g.equals("coordIndex")) index = numbers();
					else if (g.equals("coord")) {
						String c = word();
						if (c.equals("DEF")) {
							word();
							c = word();
						}
						expect('{');
						while (peek() != '}') {
							if (word().equals("point")) points = numbers();
							else skipValue();
						}
						expect('}');
					} else skipValue();
				}
				expect('}');
			} else {
				skipValue();
			}
		}
		expect('}');
		if (geomType == null) return null;
		if (geomType.equals("Box")) return new Box((float) geom[0] / 2, (float) geom[1] / 2, (float) geom[2] / 2, FLAGS, app);
		if (geomType.equals("Sphere")) return new Sphere((float) geom[0], FLAGS, 24, app);
		if (geomType.equals("Cylinder")) return new Cylinder((float) geom[0], (float) geom[1], FLAGS, 24, 1, app);
		if (geomType.equals("Cone")) return new Cone((float) geom[0], (float) geom[1], FLAGS, 24, 1, app);
		if (geomType.equals("IndexedFaceSet") && points != null && index != null) {
			return new Shape3D(faceSet(points, index), app);
		}
		return null;
	}

	private javax.media.j3d.Geometry faceSet(double[] points, double[] index) {
		Point3d[] coords = new Point3d[points.length / 3];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new Point3d(points[3 * i], points[3 * i + 1], points[3 * i + 2]);
		}
		List idx = new ArrayList();
		List strips = new ArrayList();
		int n = 0;
		for (int i = 0; i <= index.length; i++) {
			if (i == index.length || index[i] < 0) {
				if (n >= 3) strips.add(Integer.valueOf(n));
				else for (int j = 0; j < n; j++) idx.remove(idx.size() - 1);
				n = 0;
			} else {
				idx.add(Integer.valueOf((int) index[i]));
				n++;
			}
		}
		int[] ci = new int[idx.size()];
		for (int i = 0; i < ci.length; i++) ci[i] = ((Integer) idx.get(i)).intValue();
		int[] sc = new int[strips.size()];
		for (int i = 0; i < sc.length; i++) sc[i] = ((Integer) strips.get(i)).intValue();
		GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		gi.setCoordinates(coords);
		gi.setCoordinateIndices(ci);
		gi.setStripCounts(sc);
		// Normals come from NormalGenerator's own crease angle, and the creaseAngle, normal, color
		// and texCoord fields are skipped; VRML97 defaults creaseAngle to 0, giving faceted
		// shading.
		new NormalGenerator().generateNormals(gi);
		return gi.getGeometryArray();
	}

	private void readAppearance(Appearance app) throws IOException {
		String t = word();
		if (t.equals("DEF")) {
			word();
			t = word();
		}
		expect('{');
		while (peek() != '}') {
			if (!word().equals("material")) {
				skipValue();
				continue;
			}
			String m = word();
			if (m.equals("DEF")) {
				word();
				m = word();
			}
			Color3f diffuse = new Color3f(0.8f, 0.8f, 0.8f);
			Color3f emissive = new Color3f();
			float transparency = 0;
			expect('{');
			while (peek() != '}') {
				String f = word();
				if (f.equals("diffuseColor")) diffuse = color();
				else if (f.equals("emissiveColor")) emissive = color();
				else if (f.equals("transparency")) transparency = (float) number();
				else skipValue();
			}
			expect('}');
			Color3f ambient = new Color3f(diffuse);
			ambient.scale(0.2f);
			app.setMaterial(new Material(ambient, emissive, diffuse, new Color3f(), 25));
			if (transparency > 0) {
				app.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST, transparency));
			}
		}
		expect('}');
		// Culling is off for every read appearance, and the geometry's solid field is skipped,
		// whereas VRML97 lets a solid shape be culled from behind.
		app.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0));
	}

	private Color3f color() throws IOException {
		return new Color3f((float) number(), (float) number(), (float) number());
	}

	private Node readBackground() throws IOException {
		Background back = new Background(new Color3f());
		expect('{');
		while (peek() != '}') {
			if (word().equals("skyColor")) {
				double[] c = numbers();
				if (c.length >= 3) back.setColor((float) c[0], (float) c[1], (float) c[2]);
			} else skipValue();
		}
		expect('}');
		back.setApplicationBounds(BOUNDS);
		BranchGroup bg = new BranchGroup();
		bg.addChild(back);
		scene.addBackgroundNode(back);
		return null;
	}

	private Node readLight() throws IOException {
		Color3f color = new Color3f(1, 1, 1);
		Vector3f dir = new Vector3f(0, 0, -1);
		float intensity = 1;
		expect('{');
		while (peek() != '}') {
			String f = word();
			if (f.equals("color")) color = color();
			else if (f.equals("direction")) dir = new Vector3f((float) number(), (float) number(), (float) number());
			else if (f.equals("intensity")) intensity = (float) number();
			else skipValue();
		}
		expect('}');
		color.scale(intensity);
		DirectionalLight light = new DirectionalLight(color, dir);
		light.setInfluencingBounds(BOUNDS);
		BranchGroup bg = new BranchGroup();
		bg.addChild(light);
		scene.addLightNode(light);
		return null;
	}
}
