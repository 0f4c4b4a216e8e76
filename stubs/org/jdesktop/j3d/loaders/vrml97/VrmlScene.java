/*
 * Stand-in for the VRML97 loader's scene (org.jdesktop.j3d.loaders.vrml97), which no registry
 * serves: the scene that VrmlLoader builds. See VrmlLoader for the subset it reads.
 */
package org.jdesktop.j3d.loaders.vrml97;

import com.sun.j3d.loaders.SceneBase;

public class VrmlScene extends SceneBase {
}
