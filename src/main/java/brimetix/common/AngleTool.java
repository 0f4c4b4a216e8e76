/*
 * Converts between rotation matrices and a two-angle form in which x is elevation above the
 * horizontal plane, y is heading about +Y measured from (0,0,-1), and z is always 0.
 * getAngle(Matrix3d) rotates the forward vector (0,0,-1) and hands it to getAngle(Vector3d), and
 * getRotation builds a matrix from such a pair.
 */
package brimetix.common;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class AngleTool {
    /**
     * Index 0 is the forward reference and index 2 is the up axis.
     */
    private static Vector3d[] basevec={
    		new Vector3d(0,0,-1),
    		new Vector3d(1,0,0),
    		new Vector3d(0,1,0)
    };
    
    public static Vector3d getAngle(Matrix3d m) {
    	Vector3d vec=new Vector3d(0,0,-1);
    	m.transform(vec);
    	return getAngle(vec);
    }
    
    public static Vector3d getAngle(Vector3d vec) {
    	double[] r=new double[2];
    	
    	r[0]=vec.angle(basevec[2]);
    	
    	Vector3d vecXY=new Vector3d();
    	Vector3d vecA=new Vector3d();
    	
    	double t=vec.dot(basevec[2]);
    	vecXY.scaleAdd(-t,basevec[2],vec);
    	r[1]=vecXY.length()==0 ? 0 : basevec[0].angle(vecXY);
    	
    	vecA.cross(basevec[0], vecXY);
    	// The sign shows which side of forward the projection lies on. For example, (1,0,0)
    	// projects to itself and is π/2 from forward; the cross product (0,-1,0) points down, so
    	// the heading becomes -π/2. A vertical vector has an empty projection and heading 0.
    	if(vecA.dot(basevec[2])<0)r[1]=-r[1]; 

    	r[0]=Math.PI/2-r[0];
    	
    	return new Vector3d(r[0],r[1],0);
    }

    /**
     * Undoes the elevation shift, then composes a rotation about +Y by heading minus π/2, a
     * rotation about (0,0,-1), and the fixed base matrix. Because mul multiplies on the right, the
     * base matrix acts on a vector first.
     */
    public static Matrix3d getRotation(Vector3d ang) {
    	Vector3d vec=new Vector3d(ang);
    	
    	vec.x=Math.PI/2-vec.x;
    	
    	Matrix3d rt=new Matrix3d();
    	Matrix3d ms=new Matrix3d();
    	Matrix3d rv=new Matrix3d();
    	
    	rt.set(new AxisAngle4d(basevec[2],vec.y-Math.PI/2));
    	ms.set(new AxisAngle4d(basevec[0],Math.PI-vec.x));
    	
    	rv.set(getBaseMatix());
    	rt.mul(ms);
    	rt.mul(rv);
    	return rt;
    }
 
    private static Matrix3d getBaseMatix() {
    	Matrix3d basematrix=new Matrix3d();
    	
    	Vector3d cross=new Vector3d();
    	Vector3d u=new Vector3d(0,1,0);
    	Vector3d b=new Vector3d(0,0,1);
    	cross.cross(b, u);
    	double baseangle=u.angle(b);
    	
    	basematrix.set(new AxisAngle4d(cross,baseangle));
    	
    	Matrix3d m=new Matrix3d();
    	m.set(new AxisAngle4d(b,Math.PI/2));
    	basematrix.mul(m);
    	
    	return basematrix;
    }
    
}
