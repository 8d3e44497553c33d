package mellevex.wormhole.export;

import mellevex.util.Helper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Scanner;

/**
 * Wrapper class for a Properties object, which 
 * represents the state of an export session.
 * 
 * Loads/saves its content from/to a properties file,
 * which can be used to continue the export later.
 */
class ExportInfo{
  private Properties info;
  
  /** Session ID of the export */
  private String sessionId;
  
  private File file;
  
  private Boolean running;
  
  ExportInfo(String sessionId, File file){
    this.sessionId = sessionId;
    this.file = file;
    info = new Properties();
    running = null;
  }
  
  void save() throws IOException{
    File tmp = new File(file.toString()+".tmp");
    FileWriter out = new FileWriter(tmp);
    
    try{
      info.store(out, " Helper file used for migration\n# Do not edit\n");
    }finally{
      out.close();
    }
    
    if(!tmp.renameTo(file)){
      tmp.delete();
      throw new IOException("Renaming temporary file to "+file.toString()+" failed");
    }
  }
  
  void load() throws IOException{
    info.clear();
    FileReader in = new FileReader(file);
    
    try{
      info.load(in);
    }finally{
      in.close();
    }
  }
  
  /**
   * Delete the info file.
   */
  void delete(){
    file.delete();
  }
  
  String getSessionId(){
    return this.sessionId;
  }
  
  void set(InfoField key, String value){
    info.setProperty(key.name(), value);
  }
  
  String get(InfoField key){
    return info.getProperty(key.name());
  }

  String get(InfoField key, String defaultValue){
    return info.getProperty(key.name(), defaultValue);
  }
  
  private void printField(PrintStream out, String indent, InfoField f){
    String val = get(f);
    if(val != null) out.println(String.format("%s%-25s:\t%s", indent, f.getLabel(), val));
  }

  void print(PrintStream out, String indent){
    printField(out, indent, InfoField.REPLICA);
    printField(out, indent, InfoField.STARTED);
    printField(out, indent, InfoField.LAST_RESUMED);
    printField(out, indent, InfoField.PID);
    
    out.println();
    printField(out, indent, InfoField.BATCH_SIZE);
    printField(out, indent, InfoField.WAIT_TIME);
    printField(out, indent, InfoField.NUM_THREADS);
    
    printField(out, indent, InfoField.PROVIDER);    
    
    String providerName = get(InfoField.PROVIDER);
    if(DBProvider.NAME.equals(providerName)){
      printField(out, indent, InfoField.DB_APPLY_DEFAULT);
      printField(out, indent, InfoField.DB_QUERY_PART);
      
      out.println();
      printField(out, indent, InfoField.DB_DATE);
      printField(out, indent, InfoField.DB_TIME);
      printField(out, indent, InfoField.UID);
    }else if(FileProvider.NAME.equals(providerName)){
      printField(out, indent, InfoField.FILE_NAME);
      
      out.println();
      printField(out, indent, InfoField.FILE_OFFSET);
      printField(out, indent, InfoField.FILE_LINE);
      printField(out, indent, InfoField.UID);
    }
  }
  
  ListProvider<?> toListProvider() throws Exception{
    String providerName = get(InfoField.PROVIDER);
    if(providerName == null) 
      throw new Exception("Invalid export info file, missing Provider attribute");

    ListProvider<?> result = null;
    if(DBProvider.NAME.equals(providerName)) result = new DBProvider();
    else if(FileProvider.NAME.equals(providerName)) result = new FileProvider();
    
    if(result == null || !result.fromInfo(this)) throw new IOException("Insufficient content: info file may be corrupt");
    
    return result;
  }
  
  Boolean isRunning(){
    if(running != null) return running;
    
    String pid = get(InfoField.PID);
    if(pid == null) return null;
    
    String psOutput = Helper.runCommand(new String[]{ "ps", "-p", pid, "-o", "pid,command", "h" }, null);
    if(psOutput == null) return null;
    
    Scanner sc = null;
    
    try{
      sc = new Scanner(psOutput);
      
      String locPid = sc.next();
      if(locPid == null || !pid.equals(locPid)) return running = Boolean.FALSE;

      String locCmd = sc.next();
      if(locCmd == null || !locCmd.endsWith("/java")) return running = Boolean.FALSE;
      
      String mainClass = ExportStudies.class.getCanonicalName();
      
      // locCmd is java already, so we have 'mainClass' only to search for
      while(sc.hasNext()){
        String loc = sc.next();
        if(mainClass.equals(loc)) return running = Boolean.TRUE;
      }
    }catch(Throwable t){
      // unexpected ps output: treated as not running
    }finally{
      if(sc != null) sc.close();
    }
    
    return running = Boolean.FALSE;
  }
}
