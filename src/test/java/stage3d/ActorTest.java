/*
 * Tests how Actor keeps world positions across parent changes and how it composes its offset
 * transforms in Java3D.
 */
package stage3d;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.media.j3d.Locale;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class ActorTest {

	@Test
	void aChildRidesOnATurnedParentWhereItStoodAndLeavesItsFormerParent() {
		Actor parent = new Actor();
		parent.setPosition(new Vector3d(5, 0, 0));
		parent.setAngle(new Vector3d(0, Math.PI / 2, 0));
		parent.setOffsetPosition(new Vector3d(1, 0, 0));
		Actor child = new Actor();
		child.setPosition(new Vector3d(6, 0, 2));
		child.setParentActor(parent, true);
		// The parent is at (5,0,0), turned 90° about y, with offset (1,0,0). With true, the child
		// must still sit at (6,0,2) in world terms.
		assertTrue(child.getAbsolutePosition().epsilonEquals(new Vector3d(6, 0, 2), 1e-9), child.getAbsolutePosition().toString());

		Actor other = new Actor();
		child.setParentActor(other, true);
		// Reparenting must remove the child from the old parent's children while keeping its world
		// position.
		assertFalse(Arrays.asList(parent.getChildren()).contains(child));
		assertTrue(child.getAbsolutePosition().epsilonEquals(new Vector3d(6, 0, 2), 1e-9));
	}

	@Test
	void aLiveActorKeepsItsOffsetAngleWhenItsOffsetPositionChanges() {
		Actor actor = new Actor();
		// Attaching the branch to a Locale makes it live, so both setters run on a live graph.
		new Locale(new VirtualUniverse()).addBranchGraph(actor.getBranchGroup());
		actor.setOffsetAngle(new Vector3d(0, Math.PI / 2, 0));
		actor.setOffsetPosition(new Vector3d(0, -1, 0));
		// Detached again, the TransformGroup is no longer live, so getTransform needs no read
		// capability.
		actor.getBranchGroup().detach();
		Transform3D t3d = new Transform3D();
		((TransformGroup) ((Switch) actor.getBranchGroup().getChild(0)).getChild(0)).getTransform(t3d);
		Vector3d forward = new Vector3d(0, 0, 1);
		// Turned 90° about y, forward (0,0,1) becomes (±1,0,0), so |x| = 1 only if the offset
		// angle survived the later setOffsetPosition.
		t3d.transform(forward);
		assertEquals(1, Math.abs(forward.x), 1e-9);
	}
}
