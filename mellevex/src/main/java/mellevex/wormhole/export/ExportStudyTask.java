/*
 * Sends one study to one replica device at once, as a network task script. parseArguments stores
 * the -s and -d values as the "study" and "device" properties. getPeer, getProperty and
 * getResources read those same properties. runCommand finds the device in the replica list and
 * calls ImportStudiesClient with a single-UID list. It writes per-study outcomes to operLogger and
 * returns 1 when the export should be retried, 0 otherwise.
 */
package mellevex.wormhole.export;

import com.calretro.iface.wormhole.ImportStudiesResponse;
import com.calretro.iface.wormhole.ImportStudiesResponse.ImportResult;

import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;
import mellevex.wormhole.client.ImportStudiesClient;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.ReplicaDeviceList;
import mellevex.wormhole.replica.WormholeException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This task sends a given study immediately to a given replica
 */
public class ExportStudyTask extends IMNetScript {
	
	/**
	 * Shared operator log for every task instance; its facility comes from the LOG_OPER_FACILITY
	 * environment setting. Failures are logged at level 3 and successes at level 6.
	 */
	static Syslog operLogger = new Syslog("ExportStudy", 0, 
			IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	
	@Override
	protected String getPeer(Properties props) {
		return props.getProperty("device");
	}

	/**
	 * Parses the -s and -d options, and returns their values in properties "study" and "device"
	 */
	@Override
	protected boolean parseArguments(String[] args, Properties params) {
		// A null argument array counts as a failed parse.
		if (args == null) return false;
		
		boolean ok = true;
		
		try {
			// In the spec "s:d:", each letter takes an argument, so "-s X -d R1" yields study=X
			// and device=R1; a repeated option overwrites the earlier value.
			GetOpt cmdopts = new GetOpt(args, "s:d:");
			String option;
			while (null != (option = cmdopts.getNextOption())) {
				if ("s".equals(option)) {
					params.setProperty("study", cmdopts.getArgument());
				} else if ("d".equals(option)) {
					params.setProperty("device", cmdopts.getArgument());
				} else {
					// An unknown option marks failure, but the loop keeps going, so later options
					// are still stored.
					ok = false;
				}
			}
			if (0 != cmdopts.getError()) {
				ok = false;
			}
		} catch (Throwable t) {
			// Any throwable from option parsing becomes a false result instead of propagating.
			ok = false;
		}
		
		return ok;
	}

	/**
	 * Sends the study to the replica (as specified by parameters "study" and "device");
	 * returns 1 if the export should be retried, 0 otherwise
	 */
	@Override
	protected int runCommand(Properties params, int interval, IMScriptContext context) {
		String uid = params.getProperty("study");
		String deviceId = params.getProperty("device");
		
		// Missing study or device returns 0, because a retry with the same properties would fail
		// the same way.
		if (null == uid || null == deviceId) {
			Helper.ERRORLOG("ExportStudy: Missing arguments: [" + uid + "/" + deviceId + "]");
			return 0;
		}
		
		// first, find the replica device
		ReplicaDevice replica = null;
		try {
			// Linear search by device id; the first device whose id equals deviceId is used.
			List<ReplicaDevice> allDevices = ReplicaDeviceList.get().getReplicaDevices();
			if (null != allDevices && !allDevices.isEmpty()) {
				for (ReplicaDevice device : allDevices) {
					if (deviceId.equals(device.getId())) {
						replica = device; // yes, we found the device
						break;
					}
				}
			} else {
				Helper.ERRORLOG("ExportStudy: There are no replica devices");
				return 0;
			}
		} catch (SQLException ex) {
			Helper.ERRORLOG("ExportStudy: Exception caught: " + ex.toString());
			// A database error while listing devices returns 1, so the export is retried.
			return 1;
		}
		if (null == replica) {
			Helper.ERRORLOG("ExportStudy: Unrecognized replica device: " + deviceId);
			return 0;
		}
		
		// now send the study to the replica
		List<String> uids = new ArrayList<String>(1);
		uids.add(uid);
		// The client receives a list holding only this study's UID.
		ImportStudiesClient client = new ImportStudiesClient(null, replica, uids, 1);
		ImportStudiesResponse resp;
		try {
			resp = client.call();
		} catch (WormholeException ex) {
			Helper.ERRORLOG("ExportStudy: Exception caught: " + ex.toString());
			// A failed call returns 1, so the export is retried.
			return 1;
		}
		
		// check the response, log problems
		if (null != resp && !"OK".equals(resp.getResult())) {
			// A "HIGH" load status (any case) is the only failure that returns 1. Every other
			// non-OK result is logged and returns 0.
			if ("HIGH".equalsIgnoreCase(resp.getLoadStatus())) {
				Helper.ERRORLOG("ExportStudy " + uid + ": Invoking ImportStudies at " + 
						replica.getId() + " failed: replica is busy - retry later");
				return 1;
			} else {
				boolean errorLogged = false;
				if (null != resp.getErrorMessage()) {
					for (String errorMessage: resp.getErrorMessage()) {
						Helper.ERRORLOG("ExportStudy " + uid + ": Invoking ImportStudies at " + 
								replica.getId() + " returned error: " + errorMessage);
						errorLogged = true;
					}
				}
				// Logs a generic failure when the response carried no error messages.
				if (!errorLogged) {
					Helper.ERRORLOG("ExportStudy " + uid + ": Invoking ImportStudies at " + 
							replica.getId() + " failed");
				}
			}
		} else {
			// the expected, normal case
			if (client.getSkippedStudies().contains(uid)) {
				// yep, the study was skipped
				OperLogEntry entry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "whexport");
				// This entry is logged when the client reports the study as skipped, meaning it
				// failed before leaving this server.
				entry.setField(OperLogEntry.FIELD.STUDY, uid);
				entry.setBasicStudyFields(new IMSession("system"), uid);
				entry.setField(OperLogEntry.FIELD.USER, "system");
				entry.setField(OperLogEntry.FIELD.HOST, replica.getId());
				entry.setField(OperLogEntry.FIELD.MESSAGE, "export to " + replica.getId() +
						" failed at local (origin) server");
				entry.log(operLogger, 3);
			} else if (null != resp) {
				// the study was sent, log the import result reported by the replica
				List<ImportResult> importResult = resp.getImportResult();
				// Only entries whose UID equals this study are logged; a response with no matching
				// entry logs nothing.
				if (null != importResult) {
					for (ImportResult step: importResult) {
						if (!uid.equals(step.getUid())) continue;
						OperLogEntry entry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "whexport");
						entry.setField(OperLogEntry.FIELD.STUDY, uid);
						entry.setBasicStudyFields(new IMSession("system"), uid);
						entry.setField(OperLogEntry.FIELD.USER, "system");
						entry.setField(OperLogEntry.FIELD.HOST, replica.getId());
						// A true import status logs success at level 6; false logs a remote
						// failure at level 3.
						if (step.isImportStatus()) {
							entry.setField(OperLogEntry.FIELD.MESSAGE, "exported to " + replica.getId());
							entry.log(operLogger, 6);
						} else {
							entry.setField(OperLogEntry.FIELD.MESSAGE, "export to " + replica.getId() +
									" failed at remote (replica) server");
							entry.log(operLogger, 3);
						}
					} // for importResult
				} // if importResult
			} // if skippedStudies
		} // if/else resp result OK
		
		// Every outcome that is not retried, including logged failures, reaches this return 0.
		return 0;
	}

	@Override
	protected String getDisplayName(Properties properties) {
		return "Exports the study to a replica";
	}

	@Override
	protected String getProperty(String property, Properties values) {
		// The keys "1PST" and "1PPE" are answered from the study and device properties, with
		// fallback text; other keys go to the superclass.
		if ("1PST".equals(property)) {
			return values.getProperty("study", "Unknown study");
		} else if ("1PPE".equals(property)) {
			return values.getProperty("device", "Unknown peer");
		} else {
			return super.getProperty(property, values);
		}
	}

	@Override
	protected List<String> getResources(Properties params) {
		ArrayList<String> result = new ArrayList<String>();
		String device = getPeer(params);
		// For device R1, the resource is "System.NET.Devices:R1.HTTP"; a missing device yields
		// "null" in place of the id.
		result.add("System.NET.Devices:" + device + ".HTTP");
		return result;
	}

}
