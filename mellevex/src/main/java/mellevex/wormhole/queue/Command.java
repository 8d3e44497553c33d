/*
 * Names each kind of queued wormhole command and maps it to and from the text that WormholeCommand
 * stores in the queue table's COMMAND column.
 */
package mellevex.wormhole.queue;

public enum Command
{
    STORE_DICOM_OBJECT ("StoreDicomObject"),
    REPOHANDLER_CALLBACK_OBJECT ("RepohandlerCallback"),
    DELETE_STUDY ("DeleteStudy"),
    CLEANUP_STUDY ("CleanupStudy"),
    CLEANUP_OBJECT ("CleanupObject"),
    STUDY_MOVING ("StudyMoving");

    String sqlName;

    Command(String name)
    {
        sqlName = name;
    }

    public String getSqlName()
    {
        return sqlName;
    }

    /**
     * A linear, case-sensitive search over values(): "StudyMoving" gives STUDY_MOVING, while
     * "studymoving", any unknown name or null gives null.
     */
    public static Command fromSqlName(String name)
    {
        if (name == null) {
            return null;
        }

        for (Command command : Command.values()) {
            if (name.equals(command.sqlName)) {
                return command;
            }
        }
        return null;
    }
}
