/*
 * Pages through study IDs from the study table, newest first, in batches of batchSize rows.
 * initProvider must run first, because it opens the connection and prepares the next-page query.
 * fillNextBatch runs a plain query for the first page, when the cursor has no UID, and the
 * prepared query for every later page. It returns a cursor built from the last row it read. toInfo
 * and fromInfo store and restore the filter settings so an export can resume.
 */
package mellevex.wormhole.export;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DBProvider extends ListProvider<DBCursor>{
  static final String NAME = "Database";
  
  /**
   * SQL condition text appended verbatim to the where clause after " and "; null adds nothing.
   */
  String customFilter;
  
  boolean applyDefaultFilters;
  
  Connection db = null;
  PreparedStatement ps = null;
  
  DBProvider(){
    this.customFilter = null;
    this.applyDefaultFilters = true;
  }
  
  public DBProvider(String customFilter, boolean applyDefaultFilters){
    this.customFilter = customFilter;
    this.applyDefaultFilters = applyDefaultFilters;
  }
  
  @Override
  protected void initProvider() throws SQLException{
    db = IMEnv.getDB();
    // Includes the next-page filter, whose six placeholders are bound in fillNextBatch.
    String qstr = getQueryHead() + getWhereClause(true) + getQueryTail();
    ps = db.prepareStatement(qstr);
  }
  
  @Override
  protected DBCursor fillNextBatch(List<String> batch, DBCursor next) throws SQLException{
    String studyDate = null;
    String studyTime = null;
    String styiuid = null;
    
    ResultSet rs;
    
    if(next.getUid() == null){ // first query
      String qstr = getQueryHead() + getWhereClause(false) + getQueryTail();
      Helper.INFOLOG("WHExport.DBProvider Query:" + qstr);
      Statement stmt = db.createStatement();
      stmt.closeOnCompletion(); // closed with rs below
      rs = stmt.executeQuery(qstr);
    }else{ // use prepared statement
      // Parameters follow the order of the placeholders in getNextFilter, so the query picks only
      // rows that come strictly after the cursor in the descending (date, time, UID) order.
      ps.setString(1, next.getDate());
      
      ps.setString(2, next.getDate());
      ps.setString(3, next.getTime());
      
      ps.setString(4, next.getDate());
      ps.setString(5, next.getTime());
      ps.setString(6, next.getUid());
      Helper.INFOLOG("WHExport.DBProvider PSQuery:" + ps.toString());
      rs = ps.executeQuery();
    }
    
    try{
      while(rs.next()){
        studyDate = rs.getString(1);
        studyTime = rs.getString(2);
        styiuid = rs.getString(3);
        
        batch.add(styiuid);
      }
      
      // Rows arrive in descending order, so the last row read becomes the cursor for the next
      // page; an empty page returns null, which ends the export.
      return batch.isEmpty() ? null : new DBCursor(studyDate, studyTime, styiuid);
    }finally{
      rs.close();
    }
  }
 
  private String getWhereClause(boolean nextPage){
    StringBuilder result = new StringBuilder(256);
    
    if(applyDefaultFilters) result.append(getDefaultFilter());
    result.append(getCustomFilter());
    if(nextPage) result.append(getNextFilter());
    
    // Each filter piece starts with " and ", so dropping the first four characters removes the
    // leading " and"; the default filter yields " where  Dcstudy_D!='yes' and FOLDER=''".
    if(result.length() > 0)
      return " where " + result.substring(4);
    else
      return "";
  }

  private String getDefaultFilter(){
    return " and Dcstudy_D!='yes' and FOLDER=''";
  }
  
  private String getQueryHead(){
    return "select THEDATE, THETIME, STYIUID" +
        " from " + IMEnvBase.getEnv("STUDYTBL");
  }
  
  private String getQueryTail(){
    return " order by THEDATE desc, THETIME desc, STYIUID desc" +
    " limit " + this.batchSize;
  }
  
  private String getCustomFilter(){
    return customFilter == null ? "" : " and " + customFilter;
  }
  
  private String getNextFilter(){
    return " and ( (THEDATE<?) or (THEDATE=? and" +
        " THETIME<?) or (THEDATE=? and THETIME=? and STYIUID<?) )";
  }
  
  @Override
  DBCursor newCursor(){
    return new DBCursor();
  }
  
  @Override
  void toInfo(ExportInfo info){
    super.toInfo(info);
    
    info.set(InfoField.PROVIDER, NAME);
    info.set(InfoField.DB_APPLY_DEFAULT, Boolean.toString(applyDefaultFilters));
    if(customFilter != null) info.set(InfoField.DB_QUERY_PART, customFilter);
  }
  
  @Override
  boolean fromInfo(ExportInfo info){
    boolean result = super.fromInfo(info);
    
    customFilter = info.get(InfoField.DB_QUERY_PART);
    
    String applyDefault = info.get(InfoField.DB_APPLY_DEFAULT);
    // A missing apply-default entry marks the info as incomplete, so fromInfo returns false
    // whatever the base class reported.
    if(applyDefault == null) return false;
    applyDefaultFilters = Boolean.parseBoolean(applyDefault);
    
    return result;
  }
  
  @Override
  protected void appendLogString(StringBuilder result){
    result.append("Source: ").append(NAME)
    .append("; Apply default filters: ").append(applyDefaultFilters);
    if(customFilter != null) result.append("; Custom filter: ").append(customFilter);
  }
}
