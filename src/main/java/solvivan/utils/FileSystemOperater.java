/*
 * Static file helpers: recursive copy and delete, building zip or jar archives from a list of
 * files, and extracting zip or jar archives into a directory. The archive builders copy their
 * arrays into lists that outputZip uses up, writing entry names joined with "/". The extractors
 * send each entry through entryFile, which rejects names that resolve outside the target
 * directory. They also catch IOException, print it and return false. Writers delete a partly
 * written archive before rethrowing.
 */
package solvivan.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileSystemOperater {
	public static void copyFile(File from,File to) throws IOException{
		copyFile(from,to,false);
	}
	
	/**
	 * If to is an existing directory, from is copied into it under its own name; otherwise to
	 * itself becomes the copy. Example: from /a/src, to an existing /b, gives /b/src.
	 */
	public static void copyFile(File from,File to,boolean deleteOnExit) throws IOException{
		if(!from.exists()){
			throw new IOException("from must be exists");
		}
		
		if(from.isDirectory()){
			if(to.exists() && to.isFile()){
				throw new IOException("copying directory to file is impossible.");
			}
			File tofile;
			if(to.isDirectory()){
				tofile = new File(new StringBuffer().append(to.getPath()).append("/").append(from.getName()).toString());
			}else{
				tofile = to;
			}
			File[] files = from.listFiles();
			// The directory is created before its children are copied, so each recursive call sees
			// tofile as a directory and puts its file inside.
			tofile.mkdir();
			// deleteOnExit deletes in reverse order of registration, so children registered later
			// are removed before this directory.
			if(deleteOnExit){
				tofile.deleteOnExit();
			}
			for(int i=0;i<files.length;i++){
				copyFile(files[i],tofile,deleteOnExit);
			}
		}else{
			File tofile;
			if(to.isDirectory()){
				tofile = new File(new StringBuffer().append(to.getPath()).append("/").append(from.getName()).toString());
			}else{
				tofile = to;
			}
			int i;
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(from));
			// Only files this call creates are marked for deletion; an existing target is
			// overwritten but kept.
			if(!tofile.exists()){
				tofile.createNewFile();
				if(deleteOnExit){
					tofile.deleteOnExit();
				}
			}
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tofile));
			while((i = in.read()) != -1){
				out.write(i);
			}
			in.close();
			out.close();
		}
	}
	
	/**
	 * Children go first because File.delete fails on a non-empty directory. The result reflects
	 * only the top-level delete, and without recursive a non-empty directory is not removed.
	 */
	public static boolean deleteFile(File file,boolean recursive){
		if(file.isDirectory() && recursive){
			File[] files = file.listFiles();
			for(int i=0;i<files.length;i++){
				deleteFile(files[i],true);
			}
			return file.delete();
		}
		return file.delete();
	}

	public static void compressToJar(File jarfile, File[] files) throws IOException {
		try{
			JarOutputStream out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarfile)));
			ArrayList al = new ArrayList();
			for(int i=0;i<files.length;i++){
				al.add(files[i]);
			}
			outputZip(out,al,"");
			out.close();
		}catch(IOException e){
			jarfile.delete();
			throw e;
		}
	}

	public static void compressToJar(File jarfile, Manifest manifest, File[] files) throws IOException {
		try{
			// Same as the overload above, except the given manifest is passed to the
			// JarOutputStream.
			JarOutputStream out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarfile)),manifest);
			ArrayList al = new ArrayList();
			for(int i=0;i<files.length;i++){
				al.add(files[i]);
			}
			outputZip(out,al,"");
			out.close();
		}catch(IOException e){
			jarfile.delete();
			throw e;
		}
	}

	public static void compressToZip(File zipfile, File[] files) throws IOException {
		try{
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile)));
			ArrayList al = new ArrayList();
			for(int i=0;i<files.length;i++){
				al.add(files[i]);
			}
			outputZip(out,al,"");
			out.close();
		}catch(IOException e){
			zipfile.delete();
			throw e;
		}
	}

	/**
	 * Takes files off the front of al until it is empty. A directory gets an entry ending in "/"
	 * and then its contents are written with the path extended. Example: path "" and a directory
	 * lib holding a.txt give entries "lib/" and "lib/a.txt".
	 */
	private static void outputZip(ZipOutputStream out, ArrayList al, String path) throws IOException {
		while(al.size() > 0){
			File file = (File)al.remove(0);
			// A name that is empty or has any non-ASCII character fails the whole archive, and the
			// caller then deletes it.
			if(!file.getName().matches("\\p{ASCII}+")){
				throw new IOException("do not use no ASCII file name.");
			}
			if(!file.isDirectory()){
				ZipEntry entry;
				if(path.equals("")){
					entry = new ZipEntry(file.getName());					
				}else{
					entry = new ZipEntry(new StringBuffer().append(path).append("/").append(file.getName()).toString());					
				}
				out.putNextEntry(entry);
				
				int i=0;
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
				while((i = in.read()) != -1){
					out.write(i);
				}
				out.closeEntry();
				in.close();
			}else{
				ZipEntry entry;
				if(path.equals("")){
					entry = new ZipEntry(new StringBuffer().append(file.getName()).append("/").toString());					
				}else{
					entry = new ZipEntry(new StringBuffer().append(path).append("/").append(file.getName()).append("/").toString());					
				}
				out.putNextEntry(entry);
				out.closeEntry();
				
				File[] innerfiles = file.listFiles();
				ArrayList inal = new ArrayList();
				for(int i=0;i<innerfiles.length;i++){
					inal.add(innerfiles[i]);
				}
				if(path.equals("")){
					outputZip(out,inal,file.getName());
				}else{
					outputZip(out,inal,new StringBuffer().append(path).append("/").append(file.getName()).toString());
				}
			}
		}		
	}

	/**
	 * Example: target /t with entry "../x" resolves to /x and is rejected. The trailing separator
	 * in prefix stops a sibling such as /tx from passing as inside /t.
	 */
	private static File entryFile(File targetdirfile, ZipEntry ent) throws IOException {
		File tmpfile = new File(new StringBuffer().append(targetdirfile).append("/").append(ent.getName()).toString());
		String base = targetdirfile.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String path = tmpfile.getCanonicalPath();
		if(!path.equals(base) && !path.startsWith(prefix)){
			throw new IOException("entry is outside of the target directory: " + ent.getName());
		}
		return tmpfile;
	}

	public static boolean decompresseZip(ZipFile zipfile,File targetdirfile){
		try{
			Enumeration ents = zipfile.entries();
			ZipEntry ent;
			if(!targetdirfile.exists()){
				targetdirfile.mkdir();
				// Only a target directory created here is marked for deletion on exit; the
				// extracted entries are not.
				targetdirfile.deleteOnExit();
			}
			while(ents.hasMoreElements()){
				ent = (ZipEntry)ents.nextElement();
				File tmpfile = entryFile(targetdirfile, ent);
				if(ent.isDirectory()){
					tmpfile.mkdir();
				}else{
					InputStream in = zipfile.getInputStream(ent);
					int i=0;
					// Parent directories are created first because a file entry can come before
					// its directory entry or have none.
					tmpfile.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpfile));
					while((i = in.read()) != -1){
						out.write(i);
					}
					out.close();
					in.close();
				}
			}
			return true;
		}catch(IOException e){
			System.out.println(e);
			return false;
		}
	}

	public static boolean decompresseZip(ZipFile zipfile,String regex,File targetdirfile){
		try{
			Enumeration ents = zipfile.entries();
			ZipEntry ent;
			if(!targetdirfile.exists()){
				targetdirfile.mkdir();
			}
			while(ents.hasMoreElements()){
				ent = (ZipEntry)ents.nextElement();
				// matches must cover the whole name. Example: "lib/.*" selects "lib/a.jar" but not
				// "x/lib/a.jar".
				if(!ent.getName().matches(regex)){
					continue;
				}
				File tmpfile = entryFile(targetdirfile, ent);
				if(ent.isDirectory()){
					tmpfile.mkdir();
				}else{
					InputStream in = zipfile.getInputStream(ent);
					int i=0;
					tmpfile.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpfile));
					while((i = in.read()) != -1){
						out.write(i);
					}
					out.close();
					in.close();
				}
			}
			return true;
		}catch(IOException e){
			System.out.println(e);
			return false;
		}
	}

	public static boolean decompresseJar(JarFile jarfile,File targetdirfile){
		try{
			Enumeration ents = jarfile.entries();
			ZipEntry ent;
			if(!targetdirfile.exists()){
				targetdirfile.mkdir();
				targetdirfile.deleteOnExit();
			}
			while(ents.hasMoreElements()){
				ent = (ZipEntry)ents.nextElement();
				// The manifest entry is skipped by its exact name; all other entries are
				// extracted.
				if(ent.getName().equals("META-INF/MANIFEST.MF")){
					continue;
				}
				File tmpfile = entryFile(targetdirfile, ent);
				if(ent.isDirectory()){
					tmpfile.mkdir();
				}else{
					InputStream in = jarfile.getInputStream(ent);
					int i=0;
					tmpfile.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpfile));
					while((i = in.read()) != -1){
						out.write(i);
					}
					out.close();
					in.close();
				}
			}
			return true;
		}catch(IOException e){
			System.out.println(e);
			return false;
		}
	}
}
