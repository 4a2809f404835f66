/*
 * Formats severity-tagged log lines and writes them to a log file, mirroring them to Android's log
 * in debug or test mode and keeping the last 50 in memory. Callers log through comp objects or
 * _zerr, which drop anything less severe than NOTICE, build a timestamped line and hand it to
 * printf. Until set_ready has been called and a header exists, lines collect in a memory buffer.
 * After that, the header and any buffered lines are queued ahead of each new line. File output
 * runs on one background thread under m_lock, which also rotates the file at 2MB, and init
 * supplies the file and header that this output needs.
 */
package io.lum.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class zerr
{
    /**
     * Severity levels double as indices into severity_str, with 0 the most severe.
     */
    private static final int LEMERG = 0;
    public static final int LALERT = 1;
    public static final int LCRIT = 2;
    public static final int LERR = 3;
    public static final int LWARNING = 4;
    public static final int LNOTICE = 5;
    public static final int LINFO = 6;
    public static final int LDEBUG = 7;

    /**
     * A level value packs severity into the low 4 bits and flags into the high byte, e.g. LEXIT is
     * 0x0202, which gives severity 2 (CRITICAL) and flags 0x0200.
     */
    private static final int LFLAGS_MASK = 0xFF00;
    private static final int LSEVERITY_MASK = 0x000F;

    public static final int LPANIC = 0x0200;
    public static final int LCONSOLE = 0x0100;

    /**
     * Static, so it is shared by every zerr instance; while false, printf buffers lines in memory
     * instead of writing them.
     */
    private static boolean m_ready;

    /**
     * LDOEXIT uses the same bit as LPANIC; _zerr tests only LDOEXIT, and throws when it is set.
     */
    public static final int LDOCANCEL = 0x0400;
    public static final int LDOEXIT = 0x0200;
    public static final int LDOFLUSH = 0x2000;
    public static final int LDOPASS = 0x1000;
    public static final int LLONGMSG = 0x0800;

    public static final int LEXIT = (LCRIT | LDOEXIT);
    
    private final ExecutorService m_ex;
    private FileWriter m_fw;
    /**
     * Holds lines logged before the file is ready; its own monitor guards both the list and
     * m_hdr_written.
     */
    private final ArrayList<String> m_membuf_arr;
    private String m_app_name, m_path, m_dir, m_hdr;
    private File m_file;
    private boolean m_hdr_written = false;
    private boolean m_is_debug = false;
    private boolean m_is_release = false;
    private boolean m_is_test = false;
    private String m_filename_fmt = "%s.log";
    /**
     * Ring of the last 50 trimmed messages, guarded by m_lock.
     */
    private volatile ArrayList<String> m_logs;

    public final Object m_lock = new Object();

    private static final String[] severity_str =
    {
        "EMERGENCY",
        "ALERT",
        "CRITICAL",
        "ERROR",
        "WARNING",
        "NOTICE",
        "INFO",
        "DEBUG"
    };

    /**
     * Tagged front end bound to one zerr instance; every call funnels into that instance's _zerr
     * with the stored tag.
     */
    public class comp
    {
        public String m_tag;

        /**
         * In test or debug mode this returns NOTICE, so debug lines pass check; otherwise it
         * returns DEBUG, which check drops, so debug calls produce nothing.
         */
        private int get_debug_level()
        {
            if (m_is_test || m_is_debug)
                return zerr.LNOTICE;
            
            return zerr.LDEBUG;
        }

        public comp(String tag)
        {
            m_tag = (tag == null) ? "" : tag;
        }

        public void debug(String msg)
        {
            zerr.this._zerr(m_tag, get_debug_level(), msg);
        }

        public void debug(String msg, Object... arg)
        {
            zerr.this._zerr(m_tag, get_debug_level(), msg, arg);
        }

        public void err(String msg)
        {
            zerr.this._zerr(m_tag, zerr.LERR, msg);
        }

        public void err(String msg, Object... arg)
        {
            zerr.this._zerr(m_tag, zerr.LERR, msg, arg);
        }

        public void err(Throwable e)
        {
            // Logs the full stack trace text at ERROR.
            zerr.this._zerr(m_tag, zerr.LERR, e2s(e));
        }
        
        public void notice(String msg)
        {
            zerr.this._zerr(m_tag, zerr.LNOTICE , msg);
        }

        public void notice(String msg, Object... arg)
        {
            zerr.this._zerr(m_tag, zerr.LNOTICE, msg, arg);
        }
        
        public String tag()
        {
            return m_tag;
        }
        
        public void warn(String msg)
        {
            zerr.this._zerr(m_tag, zerr.LWARNING, msg);
        }
        
        public void warn(String msg, Object... arg)
        {
            zerr.this._zerr(m_tag, zerr.LWARNING, msg, arg);
        }
    }

    /**
     * Keeps severities 0 to 5, e.g. LWARNING (4) passes while LINFO (6) is rejected; flag bits are
     * ignored.
     */
    private static boolean check(int l)
    {
        int severity = get_severity(l);

        if (severity > LNOTICE)
            return false;
        
        return true;
    }

    private void destroy_file_writer()
    {
        // Cleared before taking the lock so that concurrent printf calls start buffering at once;
        // set_ready turns direct writes back on.
        m_ready = false;
        
        synchronized(m_lock)
        {
            if (m_fw == null)
                return;
            
            try
            {
                m_fw.flush();
                m_fw.close();
            }
            catch (IOException e)
            {
            }
            
            m_fw = null;
        }
    }

    /**
     * Returns the printed stack trace, or an empty string for null.
     */
    public static String e2s(Throwable e)
    {
        if (e == null)
            return "";

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
    
    private void flush_membuf()
    {        
        synchronized(m_membuf_arr)
        {
            // The header is written once per instance, before the first buffered line; both go
            // through write, so they queue ahead of the caller's own line.
            if (!m_hdr_written)
            {
                write(m_hdr);
                m_hdr_written = true;
            }

            if (m_membuf_arr.size() < 1)
                return;

            for (String l : m_membuf_arr)
                write(l);

            m_membuf_arr.clear();
        }
    }

    private FileWriter get_file_writer()
    {
        // The writer is opened lazily and reused, and it stays null after a failure, so the next
        // write tries again.
        if (m_fw == null)
        {
            try
            {
                // Test mode appends plain text; other modes use block_cipher.file_writer.
                if (m_is_test)
                    m_fw = new FileWriter(m_file, true);
                else
                    m_fw = new block_cipher.file_writer(m_file);
            }
            catch (IOException e)
            {
                log(m_app_name, zerr.LERR, String.format("log failed: %s", e2s(e)));
            }
        }
        
        return m_fw;
    }

    private static int get_flags(int l)
    {
        return (l & LFLAGS_MASK);
    }
    
    private String get_log_filename()
    {
        return get_log_filename(m_app_name);
    }

    /**
     * For example, dir "/c/log", app "sdk" and the default format give "/c/log/sdk.log".
     */
    private String get_log_filename(String dir, String app_name)
    {
        return dir + "/" + String.format(m_filename_fmt, app_name);
    }
    
    private static int get_severity(int l)
    {
        return (l & LSEVERITY_MASK);
    }

    private void init_log_file(String dir)
    {
        m_dir = dir;
        m_file = new File(get_log_filename());
    }

    private static String level2severity_str(int l)
    {
        return zerr.severity_str[get_severity(l)];
    }

    private static void log(String src, int lvl, String msg)
    {
        // The switch matches the whole value, so EMERGENCY, ALERT and any level carrying flag bits
        // produce no Android log output.
        switch (lvl)
        {
            case LERR: Log.e(src, msg); break;
            case LDEBUG: Log.d(src, msg); break;
            case LNOTICE:
            case LINFO: Log.i(src, msg); break;
            case LWARNING: Log.w(src, msg); break;
            case LCRIT: Log.wtf(src, msg); break;
        }
    }

    /**
     * Creates log and ext/log under the cache directory and returns the cache directory itself.
     */
    private static String mkdir(Context c)
    {
        String dir = util.get_cachedir(c);
        util.mkdir_p(dir + "/log");
        util.mkdir_p(dir + "/ext/log");
        return dir;
    }

    /**
     * Moves each file whose whole name matches the regex into m_path under the same name; if
     * rm_dir is set, the source directory is then removed.
     */
    private void move_log_files(String dir, String pattern, boolean rm_dir)
    {
        util.scandir(dir, (parent_dir, file_name, file_path, st) ->
        {
            if (!file_name.matches(pattern))
                return 0;

            String src = file_path;
            String dest = m_path + "/" + file_name;
            util.file_move(src, dest);
            return 0;
        }, null);

        if (rm_dir)
            util.rmdir_recursive(dir);
    }

    private void printf(String s)
    {
        // Lines are buffered while not ready or while no header has been set.
        if (!m_ready || m_hdr == null)
            write_membuf(s);
        else
        {
            flush_membuf();
            write(s);
        }
    }

    /**
     * Maps a severity name back to its level, e.g. "WARNING" gives 4; unknown names give -1.
     */
    private static int str2level(String s)
    {
        for (int i = 0; i < severity_str.length; i++)
            if (severity_str[i].equals(s))
                return i;

        return -1;
    }

    private void write(String s)
    {
        // The single-thread executor keeps lines in submission order, and the caller does not wait
        // for the file I/O.
        m_ex.submit(() ->
        {
            synchronized(m_lock)
            {
                try
                {
                    // null when the file can't be opened: the line is dropped, the rotation
                    // check below still runs
                    FileWriter fw = get_file_writer();
                    if (fw != null)
                    {
                        fw.write(s);
                        fw.flush();
                    }
                }
                catch (IOException e)
                {
                }

                // rotate the log file once it reaches 2MB
                if (m_file.length() >= (2*1024*1024))
                {
                    destroy_file_writer();
                    // Without an existing external path, the full file is deleted; otherwise it
                    // moves to <m_path>/<app>.log.1, e.g. "sdk.log.1". Because m_fw is now null,
                    // the next write reopens a fresh file.
                    if (m_path == null || !util.file_exists(m_path))
                        util.file_unlink(m_file);
                    else
                        util.file_move(m_file, get_log_filename(m_path, m_app_name) + ".1");
                    // Re-enables direct writes, which destroy_file_writer just cleared.
                    set_ready();
                }
            }
        });
    }

    private void write_membuf(String s)
    {
        synchronized(m_membuf_arr)
        {
            m_membuf_arr.add(s);
        }
    }
    
    public int _zerr(String hdr, int l, String s)
    {
        if (!check(l))
            return -1;
        
        // In debug or test mode, the tag gains "/<thread name>" and the line is mirrored to the
        // Android log; the suffix also appears in the file line.
        if (m_is_debug || m_is_test)
        {
            String tnam = java.lang.Thread.currentThread().getName();
            hdr = String.format("%s/%s", hdr, tnam);
            log(hdr, l, s);
        }

        // Produces, for example, "<date> net WARNING: timeout".
        String msg = util.date_now2sql() + " " + hdr + " " +
            level2severity_str(l) + ": " + s;
        printf(msg + "\n");

        synchronized(m_lock)
        {
            // Drops the oldest entry so the ring never exceeds 50.
            if (m_logs.size() >= 50)
                m_logs.remove(0);

            m_logs.add(msg.trim());
        }

        int flags = get_flags(l);
        // LDOEXIT throws only after the line has been written and recorded; otherwise the method
        // returns -1.
        if ((flags & zerr.LDOEXIT) != 0)
            throw new RuntimeException("zexit " + hdr + " " + s);

        return -1;
    }

    public int _zerr(String tag, int level, String fmt, Object... args)
    {
        String s = fmt;

        // With null args, fmt is used unchanged; Locale.ENGLISH keeps number formatting
        // independent of the device locale.
        if (args != null)
            s = String.format(Locale.ENGLISH, fmt, args);

        return _zerr(tag, level, s);
    }

    public comp create_comp(String tag)
    {
        return new comp(tag);
    }

    public File get_file()
    {
        return m_file;
    }
    
    String get_log_filename(String fn)
    {
        return get_log_filename(m_dir, fn);
    }

    String get_path()
    {
        return m_path;
    }

    public String get_recent_logs()
    {
        String s;

        synchronized(m_lock)
        {
            // Entries are joined by newlines, oldest first.
            s = TextUtils.join("\n", m_logs);
        }

        return s;
    }

    public void init(Context c, String app_name,
        String ext_dir, String hdr, Runnable cb)
    {
        synchronized(m_lock)
        {
            String pkg = c.getPackageName();
            // Decides the layout of the external directory used below.
            boolean is_ext_h = (m_is_test || util.is_h(pkg)) ? true : false;

            m_app_name = app_name;
            m_hdr = hdr;
            String dir = mkdir(c);
            init_log_file(dir + "/log");
            // The callback runs before the m_ready test, so it can call set_ready to have buffered
            // lines flushed now.
            if (cb != null)
                cb.run();

            if (m_ready)
                flush_membuf();

            // Default external path, kept when ext_dir is null.
            m_path = dir + "/ext/log";
            if (ext_dir == null)
                return;

            String old0 = ext_dir + "/log";
            String new0 = is_ext_h ? ext_dir + "/" : old0;
            m_path = new0;
            util.mkdir_p(m_path);

            // Migrates perr_*.log files from the cache ext/log directory to the new path, then
            // removes that directory.
            move_log_files(dir + "/ext/log", ".*perr_.+\\.log$", true);

            // Moves lum_sdk_*.log files out of the older ext_dir/log location and keeps the source
            // directory.
            if (is_ext_h && util.file_exists(old0)) 
                move_log_files(old0, "lum_sdk_.*\\.log$", false);
        }
    }

    public zerr()
    {
        m_ex = Executors.newSingleThreadExecutor();
        m_membuf_arr = new ArrayList<String>();
        m_logs = new ArrayList<String>();
    }

    public void set_filename_fmt(String s)
    {
        m_filename_fmt = s;
    }

    public void set_is_debug(boolean v)
    {
        m_is_debug = v;
    }

    public void set_is_release(boolean v)
    {
        m_is_release = v;
    }

    public void set_is_test(boolean v)
    {
        m_is_test = v;
    }

    /**
     * Because m_ready is static, this enables direct writes for all instances.
     */
    public void set_ready()
    {
        m_ready = true;
    }

    /**
     * Closes the writer and clears ready, so later lines buffer in memory until set_ready is
     * called.
     */
    public void uninit()
    {
        destroy_file_writer();
    }
}
