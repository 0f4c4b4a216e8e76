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
	 * YESNO returns YES or NO, OKCANCEL returns OK or CANCEL, and OKONLY returns OK. Input is
	 * asked again until a listed answer is given, and a read error returns FAILED.
	 */
	public int inputAnswer(int mode,String argument){
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		try{
			while(true){
				System.out.print(argument);
				if(mode==YESNO){
					System.out.println("(0:YES,1:NO)");
				}else if(mode==OKCANCEL){
					System.out.println("(0:OK,1:CANCEL)");
				}else if(mode==OKONLY){
					System.out.println("(0:OK)");
				}
				String answer=in.readLine();
				if(answer==null) return FAILED;
				if(mode==YESNO){
					if(answer.equals("0")){
						return YES;
					}else if(answer.equals("1")){
						return NO;
					}
				}else if(mode==OKCANCEL){
					if(answer.equals("0")){
						return OK;
					}else if(answer.equals("1")){
						return CANCEL;
					}
				}else if(mode==OKONLY){
					if(answer.equals("0")){
						return OK;
					}
				}
			}
		}catch(IOException e){
			return FAILED;
		}
	}

	/**
	 * Both host and port are required. A non-numeric port asks again only for the port. Returns
	 * SUCCESS on success and CANCELED on a read error.
	 */
	public int inputServerAddress(ServerLinkInfo sli){
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		try{
			while(true){
				System.out.print("Server HostName:");
				String sstr=in.readLine();
				if(sstr==null) return CANCELED;
				if(sstr.length()>0){
					while(true){
						System.out.print("Server Port:");
						String pstr=in.readLine();
						if(pstr==null) return CANCELED;
						if(pstr.length()>0){
							int port;
							try{
								port=Integer.valueOf(pstr).intValue();
							}catch(NumberFormatException e){
								continue;
							}
							sli.setHostName(sstr);
							sli.setPort(port);
							return SUCCESS;
						}
					}
				}
			}
		}catch(IOException e){
			return CANCELED;
		}
	}

	/**
	 * Both name and password are required. Returns SUCCESS on success and CANCELED on a read error.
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
							return SUCCESS;
						}
					}
				}
			}
		}catch(IOException e){
			return CANCELED;
		}
	}
	
	public int inputAvatarSourceInfo(AvatarSourceInfo asi){
		// Always returns CANCELED, the same value the other input methods return when reading fails.
		return CANCELED;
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
