/*
 * Gathers export data for a list of study IDs on a worker thread: addStudy queues IDs before
 * start, run turns each one into a Study through exportStudy, and the caller reads
 * getPreparedStudies and getSkippedStudies after join. exportStudy finds the study in the data
 * repository and records its mount and dirty flag. It then loads the study's database record tree
 * and converts the root, object and report records through dbToXml. A failure on one study is
 * logged and its ID goes to the skipped list, so the remaining studies are still prepared.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.Field;
import com.calretro.iface.wormhole.ImportStudiesRequest.Study;
import com.calretro.iface.wormhole.Record;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutFactory;
import mellevex.repohandler.ResourceLocationResult;
import mellevex.repohandler.ResourceStatus;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;
import mellevex.wormhole.replica.WormholeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportPreparerThread extends Thread{
  /** IDs of the studies to collect data about */
  private List<String> studies;
  
  /** Collected data about the studies */
  private List<Study> preparedStudies;
  
  /** IDs of the studies which could not be prepared */
  private List<String> skippedStudies;
  
  /**
   * The skipped list is not created here, so getSkippedStudies returns null unless some study
   * failed.
   */
  ExportPreparerThread(int estimatedListSize){
    studies = new ArrayList<String>(estimatedListSize);
    preparedStudies = new ArrayList<Study>(estimatedListSize);
  }
  
  void addStudy(String uid){
    studies.add(uid);
  }
  
  public List<Study> getPreparedStudies(){
    return preparedStudies;
  }
  
  public List<String> getSkippedStudies(){
    return skippedStudies;
  }
  
  @Override
  public void run(){
    for(String studyUid : studies){
      try{
        preparedStudies.add(exportStudy(studyUid));
      }catch(Throwable t){
        Helper.ERRORLOG("ExportStudies", 
            "Preparing study "+studyUid+" for exporting to Replica failed: "
            +Helper.throwable2String(t));
        
        // Created on the first failure and sized for the worst case, where every queued study
        // fails.
        if(skippedStudies == null) skippedStudies = new ArrayList<String>(studies.size());
        skippedStudies.add(studyUid);
      }
    }
  }
  
  Study exportStudy(String studyUid) throws Exception{
    Study study = new Study();
    
    study.setUid(studyUid);
    
    RepositoryHandler handler = new RepositoryHandler(RepositoryHandler.DATA);
    
    ResourceLocationResult drr = handler.getLocationWithStat(studyUid);
    
    if(null == drr || null == drr.m_location){
      String message = "The repository location could not be detected for study " + studyUid; 
      
      if(null != drr){
        message += "; resource status: " + drr.m_status;
      }
      
      throw new WormholeException(message);
    }
    
    study.setRepoMount(handler.getMountFromPath(drr.m_location));
    // True only when every bit of DIRTY's value is also set in the status; other status bits do
    // not affect the flag.
    study.setRepoDirty((drr.m_status & ResourceStatus.DIRTY.getValue()) == ResourceStatus.DIRTY.getValue());
    
    DBLDSRecord rec = DBLDSEntry.createEntryFromDB("pacsStudyExport", 
        Arrays.asList(new String[] { studyUid })).getRootRecord();
    
    study.setStudyRecord(dbToXml(rec));
    
    List<DBLDSRecord> objs = rec.getChildList(DBLayoutFactory.objectTable);
    
    if(objs != null){
      for(DBLDSRecord obj : objs){
        study.getObjectRecord().add(dbToXml(obj));
      }
    }
    
    List<DBLDSRecord> reports = rec.getChildList(DBLayoutFactory.reportTable);
    
    if(reports != null){
      for(DBLDSRecord report : reports){
        study.getReportRecord().add(dbToXml(report));
      }
    }
    
    return study;
  }
  
  Record dbToXml(DBLDSRecord rec){
    Record result = new Record();
    
    for(String colid : rec.getColidSet()){
      String value = rec.getCurrentValue(colid, null);
      
      Field field = new Field();
      field.setColid(colid);
      
      // A column whose current value is null still yields a Field carrying its colid, just without
      // a value.
      if(value != null) field.setValue(value);
      
      result.getField().add(field);
    }
    
    return result;
  }
}
