package pers.loren.appupdate;

/**
 * Stand-in for the update helper (not served here): the FileProvider authority under which the
 * downloaded package is handed to the installer. The app sets it before an update.
 */
public class DownloadService {
    public static String AUTHORITY;
}
