/*
 * Puts a minimal map on disk for client tests. write creates the folder and stores the two files
 * in it, and jar stores the same two names at the root of a jar. MapFileInfo.xml points at
 * plain.wrl as the visual map, so either form opens the same way.
 */
package brimetix.clientpanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * A map folder of the VRML stand-in's subset: a 40x40 ground at y=0 and a box, with a
 * background and a light; optionally packed as a jar.
 */
class TestMap {
	/**
	 * VisualMap must equal the second entry name, plain.wrl, used in both write and jar, so the
	 * three change together.
	 */
	static final String MAPFILEINFO = "<MapFileInfo MapType=\"SimpleVRMLMap\" MapVersion=\"1.0\">"
		+ "<SimpleVRMLMapInfo VisualMap=\"plain.wrl\"/></MapFileInfo>";
	/**
	 * coordIndex 0 3 2 1 -1 is one four-cornered face, ended by -1. The box at y=1 with size 2
	 * spans y 0 to 2, so it stands on the ground.
	 */
	static final String WRL = "#VRML V2.0 utf8\n"
		+ "Background { skyColor [ 0.5 0.7 1.0 ] }\n"
		+ "DirectionalLight { direction -0.5 -1 -0.5 }\n"
		+ "DEF Ground Shape { appearance Appearance { material Material { diffuseColor 0.3 0.7 0.3 } }\n"
		+ "  geometry IndexedFaceSet { coord Coordinate { point [ -20 0 -20, 20 0 -20, 20 0 20, -20 0 20 ] }\n"
		+ "  coordIndex [ 0 3 2 1 -1 ] } }\n"
		+ "Viewpoint { position 0 1 5 }\n"
		+ "Transform { translation 3 1 -5 children Shape { geometry Box { size 2 2 2 } } }\n";

	static Path write(Path dir) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("MapFileInfo.xml"), MAPFILEINFO);
		Files.writeString(dir.resolve("plain.wrl"), WRL);
		return dir;
	}

	static void jar(Path jar) throws Exception {
		try (JarOutputStream jo = new JarOutputStream(Files.newOutputStream(jar))) {
			jo.putNextEntry(new ZipEntry("MapFileInfo.xml"));
			// getBytes uses the platform charset; both texts are ASCII, so the bytes match what
			// writeString stores.
			jo.write(MAPFILEINFO.getBytes());
			jo.putNextEntry(new ZipEntry("plain.wrl"));
			jo.write(WRL.getBytes());
		}
	}
}
