/*
 * Keeps one goal as an XML DOM in memory and maps it to goal.xml files under the app's files
 * directory, in the goals/predefined, mygoals, archive and templates folders. load works out the
 * base path, goal type and folder name, copies bundled assets or templates into place when needed,
 * parses the XML, then turns relative deadline and start-after values into absolute timestamps.
 * The getters and setters read and write that shared document through XPath, and save writes it
 * back to the folder chosen by goalType. Static helpers do the file copying, deleting and listing,
 * and the day-boundary checks used by the streak logic.
 */
package com.zalsadex.app;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GoalStore {

    /**
     * Folder name of the current goal inside its type's directory; load can replace it with a
     * freshly generated name, and save, getGoalDir and archiveGoal build their paths from it.
     */
    private String goalDirName;
    /**
     * Set by load from getBasePath, so it ends in "/" and every path is built as baseDir +
     * "goals/...".
     */
    private String baseDir;  // directory containing goals/
    // 1 predefined, 2 my goals, 3 archive, 4 imported XML, 5 template
    private int goalType;
    /**
     * The single DOM that every query and setter works on; it stays null until load or parseXml
     * has parsed something.
     */
    Document document;
    /**
     * Created only in load, so queries and setters need a prior load even when parseXml supplied
     * the document.
     */
    XPath xpath;
    /**
     * One-shot flag: requestCopy sets it, and the next load clears it and acts on it only for type
     * 2.
     */
    boolean copyRequested;
    /**
     * Result of the last updateStreak: 0 when the streak is in effect today, 1 when it was last
     * kept yesterday and no update was asked for, 2 when there is no streak or it has lapsed.
     */
    private int streakStatus;

    public GoalStore() {
        goalDirName = "";
        baseDir = "";
        goalType = 1;
        document = null;
        xpath = null;
        copyRequested = false;
        streakStatus = 0;
    }

    /**
     * Returns the name of the index-th directory among path's children, counting directories only
     * and in listFiles order. Example: children a.txt, g1, g2 with index 1 gives "g2". Returns ""
     * when path does not exist or index is past the last directory.
     */
    public static String subdirectoryName(String path, int index) {
        File root = new File(path);
        if (!root.exists()) {
            return "";
        }
        File[] children = root.listFiles();
        int count = 0;
        for (int i = 0; i < children.length; ++i) {
            if (!children[i].isDirectory()) {
                continue;
            }
            if (count == index) {
                return children[i].getName();
            }
            ++count;
        }
        return "";
    }

    /**
     * Mirrors a file or directory tree into target, creating missing directories and overwriting
     * files through copyFile.
     */
    public static void copyRecursive(File source, File target)
            throws IOException {
        if (source.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
            }
            String[] children = source.list();
            for (int i = 0; i < children.length; ++i) {
                copyRecursive(new File(source, children[i]),
                        new File(target, children[i]));
            }
        } else {
            copyFile(source, target);
        }
    }

    /**
     * Copies in 1 KB chunks until read reports end of stream; the caller closes both streams.
     */
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    /**
     * Copies one bundled asset to a file path. Any exception is printed and reported as false
     * instead of thrown.
     */
    private static boolean copyAssetFile(AssetManager assetManager,
                                         String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a tree depth-first so each directory is empty before its own delete. The result
     * reflects only the final delete of dir, so a missing dir gives false.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (dir.delete());
    }

    /**
     * Compares against the start of the current local day. Example: today at 00:00:05, or any
     * later time, is true; yesterday at 23:00 is false.
     */
    public static boolean isOnOrAfterToday(Date date) {
        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        return (date.after(today));
    }

    /**
     * Same walk as subdirectoryName, but counts regular files instead of directories.
     */
    public static String getFileNameAt(String path, int index) {
        File root = new File(path);
        if (!root.exists()) {
            return "";
        }
        File[] children = root.listFiles();
        int count = 0;
        for (int i = 0; i < children.length; ++i) {
            if (!children[i].isFile()) {
                continue;
            }
            if (count == index) {
                return children[i].getName();
            }
            ++count;
        }
        return "";
    }

    /**
     * Truncates destFile and copies the source byte for byte.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        OutputStream out = new FileOutputStream(destFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Recursively copies an asset folder. An empty listing returns false without creating
     * anything. A child whose name contains a dot is treated as a file, and any other child as a
     * subfolder. ok is AND-ed, so one failed child makes the result false while the rest are still
     * copied.
     */
    private static boolean copyAssetDir(AssetManager assetManager,
                                        String fromAssetPath, String toPath) {
        try {
            String[] children = assetManager.list(fromAssetPath);
            boolean ok = true;
            if (children.length > 0) {
                new File(toPath).mkdirs();
            } else {
                return false;
            }
            for (String child : children) {
                if (child.contains(".")) {
                    ok &= copyAssetFile(assetManager,
                            fromAssetPath + "/" + child, toPath + "/" + child);
                } else {
                    ok &= copyAssetDir(assetManager,
                            fromAssetPath + "/" + child, toPath + "/" + child);
                }
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The bound is local midnight at the start of the day that began 24 hours ago. Example: at
     * 10:00 today the bound is 00:00 yesterday, so a date of 18:00 yesterday is true. Combined
     * with isBeforeToday, this picks out dates on the previous calendar day.
     */
    public static boolean isSinceYesterday(Date date) {
        Date yesterday = new Date(System.currentTimeMillis() - 1000L * 60L * 60L * 24L);
        yesterday.setHours(0);
        yesterday.setMinutes(0);
        yesterday.setSeconds(0);
        return (date.after(yesterday));
    }

    /**
     * True only for dates earlier than the start of the current local day.
     */
    public static boolean isBeforeToday(Date date) {
        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        return (date.before(today));
    }

    /**
     * Path-string form of copyRecursive.
     */
    public static void copyPath(String sourcePath, String destPath)
            throws IOException {
        File srcFile = new File(sourcePath);
        File destFile = new File(destPath);
        copyRecursive(srcFile, destFile);
    }

    /**
     * Path-string form of copyFile; it also truncates and overwrites the destination.
     */
    public static void copyFileByPath(String srcFilePath, String destFilePath)
            throws IOException {
        File srcFile = new File(srcFilePath);
        File destFile = new File(destFilePath);
        InputStream in = new FileInputStream(srcFile);
        OutputStream out = new FileOutputStream(destFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Builds a folder name from the text before the first underscore plus "_" and the first 8
     * characters of a random UUID. Example: "walk_ab12cd34" and "walk" both become "walk_"
     * followed by 8 new hex characters, so repeated renames do not make names grow. Uniqueness
     * rests on that randomness.
     */
    public static String uniqueName(String dirName, String namePart) {
        String rand = UUID.randomUUID().toString().substring(0, 8);
        String prefix = namePart;
        int pos = namePart.indexOf('_');
        if (pos != -1) {
            prefix = namePart.substring(0, pos);
        }
        return (prefix + "_" + rand);
    }

    /**
     * Returns true when the path is already a directory; otherwise it calls mkdirs and returns
     * true.
     */
    public static boolean ensureDir(String dirName) {
        File dir = new File(dirName);
        if (dir.isDirectory()) {
            if (dir.exists()) {
                return true;
            }
        } else {
            dir.mkdirs();
            return true;
        }
        return false;
    }

    public static boolean deletePath(String pathName) {
        return deleteRecursive(new File(pathName));
    }

    /**
     * True only when the path names an existing directory.
     */
    public static boolean isExistingDir(String dirName) {
        File dir = new File(dirName);
        if (dir.isDirectory()) {
            if (dir.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the whole document to templates/<name>/goal.xml when goalType is 5, and to
     * mygoals/<name>/goal.xml for every other type. FileWriter does not create folders, so the
     * goal folder must already exist, as load's copy or ensureDir steps make sure. Errors are only
     * printed, and 0 is always returned.
     */
    public int save() {
        TransformerFactory transformerFactory;
        Transformer transformer = null;
        try {
            transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
            FileWriter fw;
            if (goalType == 5) {
                fw = new FileWriter(baseDir + "goals/templates/" + goalDirName + "/goal.xml");
            } else {
                fw = new FileWriter(baseDir + "goals/mygoals/" + goalDirName + "/goal.xml");
            }
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(fw);

            transformer.transform(source, result);
            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Subs are matched by their numeric id attribute, not by their position in the document.
     */
    public int setSubStatus(int id, int status) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/@status", Integer.toString(status));
    }

    public int setSubDeadline(int id, String deadline) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/@deadline", deadline);
    }

    public int setSubFinish(int id, Date date) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/@finish", GoalSub.formatDate(date));
    }

    /**
     * Prepares the goal folder for the given type, parses its goal.xml and normalises relative
     * dates. contents is read only for type 4 (imported XML) and type 5 (an inline template when
     * non-empty). Returns -1 for an empty name or a parse failure, otherwise 0.
     */
    public int load(Context context, String goalDirName, int type, String contents) {
        this.goalDirName = goalDirName;
        xpath = XPathFactory.newInstance().newXPath();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        baseDir = getBasePath(context);
        goalType = type;
        // The fields above are already set, so even this -1 return leaves baseDir and goalType
        // updated.
        if (goalDirName.isEmpty()) {
            return -1;
        }
        // Reads and clears the flag before any copying, so a request applies to this single load
        // only.
        boolean doCopy = false;
        if (copyRequested) {
            copyRequested = false;
            doCopy = true;
        }
        try {
            // Predefined goals are copied from assets into the files directory on first use; later
            // loads read that copy.
            if (type == 1) {
                // ensure the predefined goal dir exists
                if (!isExistingDir(baseDir + "goals/predefined/" + this.goalDirName)) {
                    copyAssetDir(context.getAssets(), "goals/predefined/" + this.goalDirName,
                            baseDir + "goals/predefined/" + this.goalDirName);
                }
            } else if (type == 5) {
                // ensure template goal dir exists (skip if inline XML)
                if (contents.isEmpty() && !isExistingDir(baseDir + "goals/templates/" + this.goalDirName)) {
                    copyAssetDir(context.getAssets(), "goals/templates/" + this.goalDirName,
                            baseDir + "goals/templates/" + this.goalDirName);
                }
            } else if (type == 2 && doCopy) {
                if (this.goalDirName.startsWith("custom-goal")) {
                    // copy goal from template
                    String newGoalDirName = uniqueName(baseDir + "goals/mygoals", "custom-from-template-goal");
                    // Checks for a mygoals folder with the template's own name, not the newly
                    // generated one.
                    if (!isExistingDir(baseDir + "goals/mygoals/" + this.goalDirName)) {
                        copyPath(baseDir + "goals/templates/" + this.goalDirName,
                                baseDir + "goals/mygoals/" + newGoalDirName);
                        this.goalDirName = newGoalDirName;
                    }
                } else if (!isExistingDir(baseDir + "goals/mygoals/" + this.goalDirName)) {
                    copyAssetDir(context.getAssets(), "goals/predefined/" + this.goalDirName,
                            baseDir + "goals/mygoals/" + this.goalDirName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            // Picks the goal.xml location by type. Types 4 and 5 with inline contents leave file
            // null because they parse from the string instead.
            if (type == 1) {
                file = new File(baseDir + "goals/predefined/" + this.goalDirName + "/goal.xml");
            } else if (type == 5) {
                if (contents.isEmpty()) {
                    file = new File(baseDir + "goals/templates/" + this.goalDirName + "/goal.xml");
                }
            } else if (type == 2) {
                file = new File(baseDir + "goals/mygoals/" + this.goalDirName + "/goal.xml");
            } else if (type == 3) {
                file = new File(baseDir + "goals/archive/" + this.goalDirName + "/goal.xml");
            }
            // An imported goal becomes a "my goal" (goalType 2) with a new folder. Names starting
            // with "custom-goal" collapse to "custom-goal_xxxxxxxx"; others keep their prefix
            // before the first underscore. The folder is created so that a later save has
            // somewhere to write.
            if (type == 4) {
                document = documentBuilder.parse(new ByteArrayInputStream(contents.getBytes()));
                goalType = 2;
                if (this.goalDirName.startsWith("custom-goal")) {
                    this.goalDirName = uniqueName(baseDir + "goals/mygoals", "custom-goal");
                } else {
                    this.goalDirName = uniqueName(baseDir + "goals/mygoals", this.goalDirName);
                }
                ensureDir(baseDir + "goals/mygoals/" + this.goalDirName);
            }
            // An inline template gets a fresh "custom-goal_xxxxxxxx" folder under templates, and
            // the relative-date steps are skipped for it.
            if (type == 5 && !contents.isEmpty()) {
                document = documentBuilder.parse(new ByteArrayInputStream(contents.getBytes()));
                goalType = 5;
                this.goalDirName = uniqueName(baseDir + "goals/templates", "custom-goal");
                ensureDir(baseDir + "goals/templates/" + this.goalDirName);
            } else {
                if (file != null) {
                    document = documentBuilder.parse(file);
                }
                // Deadlines are resolved before start-after; each step saves only if it rewrote
                // something.
                applyDeadlines();
                applyStartAfter();
            }
        } catch (SAXException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Deletes the named folder under the current goalType's directory: archive for 3, templates
     * for 5 and mygoals for every other type. name need not be the loaded goal.
     */
    public int deleteGoal(String name) {
        if (name.isEmpty()) {
            return -1;
        }
        if (goalType == 3) {
            deletePath(baseDir + "goals/archive/" + name);
        } else if (goalType == 5) {
            deletePath(baseDir + "goals/templates/" + name);
        } else {
            deletePath(baseDir + "goals/mygoals/" + name);
        }
        return 0;
    }

    /**
     * Deletes every regular file whose full path contains pattern. Because the directory part of
     * the path is included, a pattern that occurs in dirName matches every file in it.
     */
    public int deleteFilesMatching(String dirName, String pattern) {
        File dir = new File(dirName);
        if (dir.exists()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; ++i) {
                if (!children[i].isFile()) {
                    continue;
                }
                if (children[i].getPath().indexOf(pattern) != -1) {
                    children[i].delete();
                }
            }
        }
        return 0;
    }

    /**
     * Works out the daily streak from the header's streak-days and streak-date and sets
     * streakStatus. The header needs a numeric streak-days value, since parseInt throws on an
     * empty string. Example: 4 days, last date yesterday at 20:00, update true gives 5 days,
     * today's timestamp and status 0.
     */
    public int updateStreak(boolean update) {
        streakStatus = 0;
        Date today, date;
        int streakDays;
        today = new Date();
        String streakDate = "";
        String streakDaysStr = queryString("/goal/header/@streak-days");
        streakDays = Integer.parseInt(streakDaysStr);
        streakDate = queryString("/goal/header/@streak-date");
        if (streakDays < 0) {
            streakDays = 0;
        }
        String dateStr;
        // With no recorded date, update starts a 1-day streak; without update the status is 2 with
        // 0 days. Both cases fall through to the save at the end, which stamps today's date.
        if (streakDate.isEmpty()) {
            if (update) {
                streakDays = 1;
                streakStatus = 0;
            } else {
                streakStatus = 2;
                streakDays = 0;
            }
            dateStr = GoalSub.formatDate(new Date());
        } else {
            // A date string that cannot be parsed yields null and is handled like a missing one in
            // the else branch below.
            date = GoalSub.parseDate(streakDate, null);
            if (date != null) {
                // The previous calendar day means the streak continues; without update the status
                // is 1 and nothing is written.
                if (isBeforeToday(date) && isSinceYesterday(date)) {
                    // streak updated yesterday, so we are in the streak
                    if (update) {
                        ++streakDays;
                        streakStatus = 0;
                        // streak is in effect today
                        dateStr = GoalSub.formatDate(new Date());
                        setNodeText("/goal/header/@streak-days",
                                Integer.toString(streakDays));
                        setNodeText("/goal/header/@streak-date", dateStr);
                    } else {
                        streakStatus = 1;
                    }
                } else {
                    // A date today, or even in the future, counts as already kept today, and the
                    // day count is raised to at least 1.
                    if (isOnOrAfterToday(date)) {
                        if (streakDays <= 0) {
                            streakDays = 1;
                        }
                        // streak already updated today
                        if (update) {
                            dateStr = GoalSub.formatDate(new Date());
                            setNodeText("/goal/header/@streak-days",
                                    Integer.toString(streakDays));
                            setNodeText("/goal/header/@streak-date", dateStr);
                        }
                        streakStatus = 0;
                    } else { // streak has been broken, start over
                        if (update) {
                            streakDays = 1;
                            streakStatus = 0;
                            dateStr = GoalSub.formatDate(new Date());
                            setNodeText("/goal/header/@streak-days",
                                    Integer.toString(streakDays));
                            setNodeText("/goal/header/@streak-date", dateStr);
                        } else {
                            streakStatus = 2;
                            streakDays = -1;
                        }
                    }
                }
                // This return skips save, so the setNodeText changes made in these branches stay
                // in memory until the caller saves.
                return streakDays;
            } else {
                if (update) {
                    streakDays = 1;
                    streakStatus = 0;
                } else {
                    streakStatus = 2;
                    streakDays = 0;
                }
                dateStr = GoalSub.formatDate(new Date());
            }
        }
        setNodeText("/goal/header/@streak-days", Integer.toString(streakDays));
        setNodeText("/goal/header/@streak-date", dateStr);
        save();
        return streakDays;
    }

    public String getArchiveName(int index) {
        return subdirectoryName(baseDir + "goals/archive", index);
    }

    /**
     * The trailing "/" lets callers append "goals/..." directly.
     */
    public String getBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Copies mygoals/<name> to a new uniquely named archive folder and deletes the original only
     * after the copy succeeded. A failed copy returns -1 and leaves the source in place.
     * goalDirName is not updated, so it still names the removed mygoals folder.
     */
    public int archiveGoal() {
        String dirName = baseDir + "goals/archive";
        try {
            copyPath(baseDir + "goals/mygoals/" + this.goalDirName,
                    baseDir + "goals/archive/"
                            + uniqueName(dirName, this.goalDirName));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        deletePath(baseDir + "goals/mygoals/" + this.goalDirName);
        return 0;
    }

    /**
     * Counts the subdirectories of the folder for a type, ignoring plain files. Types other than
     * 1, 3 and 5 all count mygoals, and the predefined count covers only goals already copied from
     * assets.
     */
    public int countGoals(int type) {
        String path;
        if (type == 3) {
            path = baseDir + "goals/archive/";
        } else if (type == 5) {
            path = baseDir + "goals/templates/";
        } else if (type == 1) {
            path = baseDir + "goals/predefined/";
        } else {
            path = baseDir + "goals/mygoals/";
        }
        File root = new File(path);
        if (!root.exists()) {
            return 0;
        }
        File[] children = root.listFiles();
        int count = 0;
        for (int i = 0; i < children.length; ++i) {
            if (!children[i].isDirectory()) {
                continue;
            }
            ++count;
        }
        return count;
    }

    /**
     * setNodeText writes only the first match, so only the first action of the sub is updated.
     */
    public int setActionNote(int id, String value) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/actions/action/notes", value);
    }

    /**
     * Writes start only when the attribute is missing or empty, so an existing start date is never
     * moved; returns 0 in that case.
     */
    public int setStartIfUnset(int id, Date date) {
        if (queryString("/goal/sub[@id=" + id +
                "]/@start").isEmpty()) {
            return setNodeText("/goal/sub[@id=" + id +
                    "]/@start", GoalSub.formatDate(date));
        } else {
            return 0;
        }
    }

    public String getGoalFileUrl(String filePattern) {
        String path = findFilePath(getGoalDir(), filePattern);
        if (path.isEmpty()) {
            return "";
        }
        return "file://" + path;
    }

    /**
     * Returns the path of the first regular file, in listFiles order, whose path contains pattern;
     * "" if the directory does not exist or nothing matches.
     */
    public String findFilePath(String dirName, String pattern) {
        File dir = new File(dirName);
        if (dir.exists()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; ++i) {
                if (!children[i].isFile()) {
                    continue;
                }
                if (children[i].getPath().indexOf(pattern) != -1) {
                    return children[i].getPath();
                }
            }
        }
        return "";
    }

    /**
     * Arms the one-shot flag read by the next load; it has effect only when that load is for type
     * 2.
     */
    public int requestCopy() {
        copyRequested = true;
        return 0;
    }

    public int setActionsNotes(int id, String notes) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/actions/notes", notes);

    }

    /**
     * Replaces the text of the first node the expression selects, changing only the in-memory
     * document; save persists it. It cannot create missing nodes: with no match, item(0) is null,
     * the resulting exception is caught and -1 is returned, as for a bad expression.
     */
    public int setNodeText(String expression, String text) {
        try {
            NodeList nodeList = (NodeList) xpath.compile(expression).evaluate(document,
                    XPathConstants.NODESET);
            // only the first matching node is updated
            Node node = nodeList.item(0);
            node.setTextContent(text);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public String getMyGoalName(int index) {
        return subdirectoryName(baseDir + "goals/mygoals", index);
    }

    /**
     * Returns the XPath string value of the expression, which is "" when nothing matches; an
     * XPathException also gives "".
     */
    public String queryString(String expression) {
        String result;
        try {
            result = xpath.evaluate(expression, document);
        } catch (XPathException e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the id of the first sub with status 0 in document order. It returns 0 both when no sub
     * is pending and when sub 0 is the pending one.
     */
    public int getPendingSubId() {
        String value = queryString("/goal/sub[@status='0']/@id");
        if (value.isEmpty()) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    public int setSubNotes(int id, String notes) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/notes", notes);
    }

    /**
     * Builds a GoalSub from the sub with this id, returning an empty one when it is absent. The
     * deadline is parsed relative to the start just read, so "days:3" resolves to midnight three
     * days after the start. An exception, such as a non-numeric status, leaves the fields set so
     * far.
     */
    public GoalSub loadSub(int id) {
        GoalSub goalSub = new GoalSub();
        try {
            Node node = (Node) xpath.evaluate("/goal/sub[@id=" + id + "]",
                    document.getDocumentElement(), XPathConstants.NODE);
            if (node == null) {
                return goalSub;
            }
            goalSub.setId(id);
            goalSub.setName(xpath.compile("name").evaluate(node));
            goalSub.setDescription(xpath.compile("description").evaluate(node));
            goalSub.setNotes(xpath.compile("notes").evaluate(node));
            goalSub.setStart(GoalSub.parseDate(xpath.compile("@start").evaluate(node), null));
            goalSub.setFinish(GoalSub.parseDate(xpath.compile("@finish").evaluate(node), null));
            goalSub.setDeadline(GoalSub.parseDate(xpath.compile("@deadline").evaluate(node), goalSub.getStart()));
            goalSub.setStatus(Integer.parseInt(xpath.compile("@status").evaluate(node)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goalSub;
    }

    public String resolvePlaceholders(String input) {
        String output = input.replace("%GOAL_DIRECTORY%",
                "file://" + getGoalDir());
        return output;
    }

    public int setStartAfter(int id, String startAfter) {
        return setNodeText("/goal/sub[@id=" + id +
                "]/@startafter", startAfter);
    }

    public int setHeaderDeadline(String deadline) {
        return setNodeText("/goal/header/@deadline", deadline);
    }

    public String getPendingName() {
        return queryString("/goal/sub[@status='0']/name");
    }

    /**
     * A relative deadline is anchored at the sub's start; with no start, parseDate falls back to
     * the current time.
     */
    public Date getDeadline(int id) {
        Date start = getStart(id);
        return GoalSub.parseDate(queryString("/goal/sub[@id=" + id +
                "]/@deadline"), start);
    }

    /**
     * Replaces only the document; xpath, goalType, the folder name and relative dates are left as
     * they were. getBytes uses the platform default charset.
     */
    public int parseXml(String xml) {
        DocumentBuilderFactory documentBuilderFactory =
                DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            document = documentBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
        } catch (SAXException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public String getPendingStartAfter() {
        return queryString("/goal/sub[@status='0']/@startafter");
    }

    public String getDescription(int id) {
        String desc = queryString("/goal/sub[@id=" + id +
                "]/description");
        return resolvePlaceholders(desc);
    }

    public String getGoalDirName() {
        return this.goalDirName;
    }

    public Date getFinish(int id) {
        return GoalSub.parseDate(queryString("/goal/sub[@id=" + id +
                "]/@finish"), null);
    }

    /**
     * Returns the current goal's folder with a trailing "/", or "" for a type with no folder of
     * its own, such as 4.
     */
    public String getGoalDir() {
        String path;
        if (goalType == 2) {
            path = baseDir + "goals/mygoals/";
        } else if (goalType == 1) {
            path = baseDir + "goals/predefined/";
        } else if (goalType == 5) {
            path = baseDir + "goals/templates/";
        } else if (goalType == 3) {
            path = baseDir + "goals/archive/";
        } else {
            return "";
        }
        return path + goalDirName + "/";
    }

    public String getInfo(int id) {
        return queryString("/goal/sub[@id="
                + id + "]/info");

    }


    public int getGoalType() {
        return this.goalType;
    }

    public String getName(int id) {
        return queryString("/goal/sub[@id=" + id +
                "]/name");
    }

    public String getActionNote(int id) {
        return queryString("/goal/sub[@id=" + id +
                "]/actions/action/notes");
    }

    public Date getHeaderDeadline() {
        return GoalSub.parseDate(queryString("/goal/header/@deadline"), null);
    }

    public String getHeaderDescription() {
        String header = queryString("/goal/header/description");
        return resolvePlaceholders(header);
    }

    public String getActionsNotes(int id) {
        return queryString("/goal/sub[@id=" + id +
                "]/actions/notes");

    }

    public String getHeaderInfo() {
        return queryString("/goal/header/info");
    }

    public String getNotes(int id) {
        return queryString("/goal/sub[@id=" + id +
                "]/notes");
    }

    public String getHeaderName() {
        return queryString("/goal/header/name");
    }

    public Date getStartAfter(int id) {
        return GoalSub.parseDate(queryString("/goal/sub[@id=" + id +
                "]/@startafter"), null);
    }

    public String getOptions() {
        return queryString("/goal/header/@options");
    }

    public Date getStart(int id) {
        return GoalSub.parseDate(queryString("/goal/sub[@id=" + id +
                "]/@start"), null);
    }

    /**
     * The sub must exist and carry a numeric status, because parseInt throws on the empty string
     * returned otherwise.
     */
    public int getStatus(int id) {
        return Integer.parseInt(queryString("/goal/sub[" +
                "@id=" + id + "]/@status"));
    }

    /**
     * File.lastModified returns 0 for a missing file, so this then formats time zero instead of
     * failing.
     */
    public String getLastModified() {
        File file = new File(getGoalDir() + "goal.xml");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(file.lastModified());
    }

    /**
     * Only meaningful after updateStreak, which sets the value on each call.
     */
    public int getStreakStatus() {
        return streakStatus;
    }

    public String getTemplateName(int index) {
        return subdirectoryName(baseDir + "goals/templates", index);
    }

    /**
     * Example: an attribute value of "3" evaluates as the XPath number 3 and returns 3; an
     * expression that yields an empty string returns 0.
     */
    public int getProgressLevel() {
        // the attribute value is itself evaluated as an XPath expression
        String prog = queryString(queryString("/goal/header/@progress-level"));
        if (prog.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(prog);
    }

    /**
     * Changes which folder save, getGoalDir and deleteGoal use, without reloading the document.
     */
    public int setGoalType(int type) {
        this.goalType = type;
        return 0;
    }

    /**
     * count() yields an integral number whose string form, such as "3", parses directly.
     */
    public int countSubs() {
        return Integer.parseInt(queryString("count(/goal/sub)"));
    }

    /**
     * Stores the plain number, so later reads evaluate it as a numeric literal expression.
     */
    public int setProgressLevel(int n) {
        return setNodeText("/goal/header/@progress-level", Integer.toString(n));
    }

    /**
     * Serialises from the root element with indentation; returns "" if the transform fails.
     */
    public String toXmlString() {
        String output = "";
        TransformerFactory tf;
        Transformer transformer = null;
        try {
            tf = TransformerFactory.newInstance();
            transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(document.getDocumentElement());
            transformer.transform(source, result);
            output = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Changes only the in-memory document; a save is still needed.
     */
    public int incrementProgress() {
        return setProgressLevel(getProgressLevel() + 1);
    }

    /**
     * Resolves a relative start-after ("days:N" or "seconds:N") on the first pending sub into an
     * absolute timestamp measured from now. Example: "days:2" becomes midnight two days from
     * today. Subs are visited by ids 0 to count-1, so each of those ids must exist with a numeric
     * status.
     */
    public int applyStartAfter() {
        String startafter;
        boolean updated = false;

        int count = countSubs();
        for (int i = 0; i < count; ++i) {
            // only the first pending sub is considered
            if (getStatus(i) == 0) {
                startafter = queryString("/goal/sub[@id=" + i + "]/@startafter");
                // A pending sub whose value is already absolute, or empty, ends the search without
                // any change.
                if (startafter.indexOf("days:") == -1 &&
                        startafter.indexOf("seconds:") == -1) {
                    break;
                }
                setStartAfter(i, GoalSub.formatDate(GoalSub.parseDate(startafter, null)));
                updated = true;
                break;
            }
        }
        if (updated) {
            save();
        }
        return 0;
    }

    /**
     * Rewrites every relative deadline as an absolute timestamp measured from now, not from the
     * sub's start. Example: "seconds:3600" becomes one hour after load time. Because the stored
     * result is absolute, later loads leave it alone. Like applyStartAfter, it visits ids 0 to
     * count-1 only.
     */
    public int applyDeadlines() {
        String deadline;
        boolean updated = false;
        int count = countSubs();
        for (int i = 0; i < count; ++i) {
            deadline = queryString("/goal/sub[@id=" + i + "]/@deadline");
            if (deadline.indexOf("days:") == -1 && deadline.indexOf("seconds:") == -1) {
                continue;
            }
            setSubDeadline(i, GoalSub.formatDate(GoalSub.parseDate(deadline, null)));
            updated = true;
        }
        if (updated) {
            save();
        }
        return 0;
    }
}
