/*
 * Appends trace lines to a file, but only when a marker file exists. The first trace checks once
 * for the marker under the user profile folder plus the user name. If it is found, output goes to
 * a file in the home directory. Later traces reuse that decision, which is held in static state.
 * Each message is appended as its bytes plus a newline, and write errors are ignored.
 */
package com.lanvebex.RPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class   CATRPCTrace	{
          
          static boolean WriteCheck = false;
          static String TraceFile = null;

          public CATRPCTrace(String s)    {WriteIt(s);}
          public CATRPCTrace(int i)       {WriteIt(String.valueOf(i));}
          /**
           * Joins the text and the number with no separator, so ("id:", 5) writes "id:5".
           */
          public CATRPCTrace(String s,int i) {WriteIt(s + String.valueOf(i));}

          private void WriteIt(String s)  {
            
                if  (!WriteCheck) {
                    // Test for existance
                    String UserProfile = System.getProperty("USERPROFILE", "C:\\winnt\\Profiles");
                    UserProfile = UserProfile + File.separator;
                    UserProfile = UserProfile + System.getProperty("user.name");
                    System.out.println("The User profile is" + UserProfile);
                    
                    String PROFILE_NAME="CATVBTServer.trace";
                    
                    File f = new File(UserProfile,PROFILE_NAME);
                    
                    if (f.exists())   {
                        // The Trace have to be written
					    TraceFile = System.getProperty("user.home");
					    TraceFile = TraceFile + File.separator + "RPCTraceServer";
					    
                        System.out.println("The trace file exists. Will output trace to: " + TraceFile);
                    } else {
                        // No Trace Will be written
                        System.out.println("The trace file does not exist.");
                        
                    }

                    WriteCheck = true;
                } 
                
                if (TraceFile != null)    {                    

                    // The file is opened in append mode and closed after each line, so every trace
                    // reopens it.
                    try (FileOutputStream f = new FileOutputStream(TraceFile,true)) {
                    f.write(s.getBytes());
                    f.write(10);
                    } catch (IOException e) { // Catch it and loose it
                    }
                
            }
        }
    }
