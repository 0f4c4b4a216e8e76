package brimetix.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class is the User Interface for L3CC.
 */
public class L3CCUI implements UserInterface{
	/**
	 * Mode 20 returns 10 for yes and 11 for no. Mode 21 returns 12 for OK and 13 for cancel. Mode
	 * 22 returns 12. Input is asked again until a listed answer is given, and a read error returns
	 * 1.
	 */
	public int inputAnswer(int mode,String argument){
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		try{
			while(true){
				System.out.print(argument);
				//20:yes/no, 21:ok/cancel, 22:ok
				if(mode==20){
					System.out.println("(0:YES,1:NO)");
				}else if(mode==21){
					System.out.println("(0:OK,1:CANCEL)");
				}else if(mode==22){
					System.out.println("(0:OK)");
				}
				String answer=in.readLine();
				if(answer==null) return 1;
				if(mode==20){
					if(answer.equals("0")){
						return 10;
					}else if(answer.equals("1")){
						return 11;
					}
				}else if(mode==21){
					if(answer.equals("0")){
						return 12;
					}else if(answer.equals("1")){
						return 13;
					}
				}else if(mode==22){
					if(answer.equals("0")){
						return 12;
					}
				}
			}
		}catch(IOException e){
			return 1;
		}
	}

	/**
	 * Both host and port are required. A non-numeric port asks again only for the port. Returns 0
	 * on success and 3 on a read error.
	 */
	public int inputServerAddress(ServerLinkInfo sli){
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		try{
			while(true){
				System.out.print("Server HostName:");
				String sstr=in.readLine();
				if(sstr==null) return 3;
				if(sstr.length()>0){
					while(true){
						System.out.print("Server Port:");
						String pstr=in.readLine();
						if(pstr==null) return 3;
						if(pstr.length()>0){
							int port;
							try{
								port=Integer.valueOf(pstr).intValue();
							}catch(NumberFormatException e){
								continue;
							}
							sli.setHostName(sstr);
							sli.setPort(port);
							return 0;
						}
					}
				}
			}
		}catch(IOException e){
			return 3;
		}
	}

	/**
	 * Both name and password are required. Returns 0 on success and 3 on a read error.
	 */
	public int inputIDPass(UserIDPass uip){
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		try{
			while(true){
				System.out.print("Login name:");
				String idstr=in.readLine();
				if(idstr.length()>0){
					while(true){
						System.out.print("Logion password:");
						String psstr=in.readLine();
						if(psstr.length()>0){
							uip.setID(idstr);
							uip.setPassword(psstr);
							return 0;
						}
					}
				}
			}
		}catch(IOException e){
			return 3;
		}
	}
	
	public int inputAvatarSourceInfo(AvatarSourceInfo asi){
		// Always returns 3, the same value the other input methods return when reading fails.
		return 3;
	}

	public void outputMessage(String message){
		System.out.println(message);
	}
	public void outputMessage(String message,int debuglevel){
		// Printed only when the global debug level is at least debuglevel.
		if(BrimeTix.getDebugLevel()>=debuglevel){
			System.out.println(message);
		}
	}

	public void downloadFile(URL url,File dest) throws IOException{
		InputStream in=null;
		OutputStream out=null;
		int dlsize=0;
		try{
			URLConnection uc=url.openConnection();
			// -1 when the length is unknown, and then no progress marks are printed.
			dlsize=uc.getContentLength();
			in=uc.getInputStream();
			out=new FileOutputStream(dest);
		}catch(IOException e){
			try{
				if(in!=null) in.close();
			}catch(IOException e2){}
			try{
				if(out!=null) out.close();
			}catch(IOException e2){}	
			throw e;
		}
		try{
			int p=1;
			int dld=0;
			System.out.print("Downloading:");
			int i;
			while((i=in.read())!=-1){
				out.write(i);
				dld++;
				//print a progress mark every tenth of the content length
				if(dlsize>0){
					// For example, with dlsize 1000, dld 201 gives 10*201/1000=2, which is greater
					// than p=1, so one mark is printed and p becomes 2.
					if(10*dld/dlsize>p){
						if(p<=10){
							p++;
							System.out.print("#");
						}
					}
				}
			}
			System.out.println("\nDownloading is succeed");
			in.close();
			out.close();
		}catch(IOException e){
			try{
				if(in!=null) in.close();
			}catch(IOException e2){}
			try{
				if(out!=null) out.close();
			}catch(IOException e2){}	
			// A partly written file is deleted before the error is rethrown.
			dest.delete();
			System.out.println("\nDownloading is failed");
			throw e;
		}
	}

	public void requestInput(String message){
		System.out.println(message);
	}
}
