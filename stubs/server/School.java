/*
 * Stand-in for the school's web server: its data (from school.json, held in memory) and the rule of every call the
 * app makes. SchoolServer carries the requests here.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.bean.BabyListBean;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.bean.CourseBean;
import com.lanmelio.jyt.bean.CropDetailBean;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.FoodBean;
import com.lanmelio.jyt.bean.GrowAlbum;
import com.lanmelio.jyt.bean.InOutBean;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.bean.NoticeDetailBean;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.bean.Student;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.utils.GSONUtils;

/**
 * Times in the data are days before today, so "today" holds on any date. Albums, growth entries and photos are
 * numbered as they are read or made. Uploaded files are kept in a temp folder and named "upload/..." in answers.
 * Records that extend an answer's bean are answered as they are.
 */
class School {

	static final String IN = "已进园";

	/* ---------- records of school.json ---------- */

	static class Data {
		List<User> Teachers;
		List<StudentRec> Students;
		List<String> ClzssTimes;
		List<CourseRec> Courses;
		List<CookBookRec> CookBooks;
		List<CropDetailBean> Experts;
		List<NoticeRec> Notices;
		List<AlbumRec> Albums;
		List<GrowRec> GrowAlbums;
	}

	static class DayRec extends InOutBean {
		int DaysAgo;
	}

	static class StudentRec {
		long ID;
		long ClzssID;
		String Name, Photo;
		Contact Parent;
		/** newest first */
		List<DayRec> Days;
	}

	/** A class's lessons of a day, in the school's ClzssTimes. */
	static class CourseRec {
		long ClzssID;
		int Week;
		List<String> Names;
	}

	static class CookBookRec extends FoodBean {
		long SchoolID;
		int IsNext, Week;
	}

	static class NoticeRec extends NoticeDetailBean {
		int Type;
		long SchoolID;
		int DaysAgo;
		String Time;
	}

	static class AlbumRec {
		long ID;
		long ClzssID;
		String Name;
		long CreatePersonID;
		List<String> Pictures;
		transient List<Photo> photos;
	}

	static class GrowRec extends GrowAlbum {
		long ClzssID;
		List<Long> StudentIDs;
		int DaysAgo;
		List<String> Pictures;
	}

	/** The body of PostCreateGrowAlbum's "data" part. */
	static class GrowPost {
		GrowRec GrowAlbum;
		List<Long> GrowAlbumStudentIDs;
	}

	/* ---------- state ---------- */

	private final Data data;
	private final File uploadDir;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1;

	School() throws IOException {
		try (InputStream in = School.class.getResourceAsStream("school.json")) {
			data = GSONUtils.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Data.class);
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		for (StudentRec s : data.Students)
			for (DayRec d : s.Days)
				d.Date = day.format(daysAgo(d.DaysAgo, "00:00"));
		for (NoticeRec n : data.Notices)
			n.Date = daysAgo(n.DaysAgo, n.Time);
		for (AlbumRec a : data.Albums) {
			a.ID = nextId++;
			a.photos = photos(a.Pictures);
		}
		for (GrowRec g : data.GrowAlbums)
			number(g, daysAgo(g.DaysAgo, "16:30"), photos(g.Pictures));
		uploadDir = Files.createTempDirectory("school-upload").toFile();
	}

	/** Answers one call; null when there is no such call. */
	synchronized Object call(String action, String pathId, Map<String, String> p, Map<String, String> files)
			throws IOException {
		switch (action) {
		case "User/GetLogin":
			return login(p);
		case "User/GetCode":
			return sendCode(p);
		case "User/GetLoginByCode":
			return loginByCode(p);
		case "User/GetChangePassword":
			return changePassword(p);
		case "SchoolAttendance/GetSchoolAttendanceByClzssID":
			return classAttendance(p);
		case "SchoolAttendance/GetSchoolAttendanceByStudentID":
			for (StudentRec s : data.Students)
				if (s.ID == num(p, "StudentID"))
					return done(page(s.Days, p), "获取成功");
			return refuse("学生不存在");
		case "Course/GetCourse":
			return course(p);
		case "CookBook/GetCookBook":
			for (CookBookRec r : data.CookBooks)
				if (r.SchoolID == num(p, "SchoolID") && r.Week == num(p, "Week") && r.IsNext == num(p, "IsNext"))
					return done(r, "获取成功");
			return done(null, "食谱尚未上传");
		case "Expert/GetExpertList":
			return done(page(data.Experts, p), "获取成功");
		case "Expert/GetExpertDetail":
			for (CropDetailBean e : data.Experts)
				if (e.ID == num(pathId))
					return done(e, "获取成功");
			return refuse("专家不存在");
		case "Notice/GetNoticeList":
			return noticeList(p);
		case "Notice/GetNoticeDetail":
			for (NoticeRec n : data.Notices)
				if (n.ID == num(pathId))
					return done(n, "获取成功");
			return refuse("公告不存在");
		case "SchoolAlbum/GetSchoolAlbumList":
			return albumList(p);
		case "SchoolAlbum/PostCreateSchoolAlbum":
			return createAlbum(p);
		case "SchoolAlbum/GetSchoolPhotoList":
			AlbumRec a = album(num(pathId));
			return a == null ? refuse("相册不存在") : done(new ArrayList<Photo>(a.photos), "获取成功");
		case "SchoolAlbum/GetDelPhoto":
			return deleteAlbum(p);
		case "SchoolAlbum/GetDelPhotoS":
			return deletePhoto(p);
		case "SchoolAlbum/PostUploadSchoolPhoto":
			return uploadPhoto(p, files);
		case "GrowAlbum/GetGrowAlbumTeacherList":
			return growList(p, false);
		case "GrowAlbum/GetGrowAlbumParentList":
			return growList(p, true);
		case "GrowAlbum/PostCreateGrowAlbum":
			return createGrow(p, files);
		case "GrowAlbum/GetDeleteGrowAlbum":
			return deleteGrow(pathId);
		case "Clzss/GetStudentsByClassID":
			return babyList(p);
		case "Contact/GetContactTeacher":
			return contacts(pathId);
		case "Suggest/PostAddSuggest":
			return suggest(p);
		case "VideoManager/GetAccessToken":
			// The token is a fresh random UUID with an "at." prefix on every call, not one issued
			// by the camera service, so it can only mark that a token is set (as
			// CameraListActivity shows) and opens no real camera.
			return done("at." + UUID.randomUUID().toString().replace("-", ""), "获取成功");
		default:
			return null;
		}
	}

	/** The stored upload of that name, or null. */
	synchronized File uploaded(String name) {
		File f = new File(uploadDir, name);
		return name.contains("/") || name.contains("\\") || !f.isFile() ? null : f;
	}

	/** Removes the uploaded files. */
	synchronized void clear() {
		File[] list = uploadDir.listFiles();
		if (list != null)
			for (File f : list)
				f.delete();
		uploadDir.delete();
	}

	/* ---------- User ---------- */

	private Object login(Map<String, String> p) {
		User t = teacher(p.get("Tel"));
		if (t == null || !t.Password.equals(p.get("Password")))
			return refuse("用户名或密码错误");
		return done(t, "登录成功");
	}

	private Object sendCode(Map<String, String> p) {
		User t = teacher(p.get("Tel"));
		if (t == null)
			return refuse("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(t.Tel, code);
		// Unlike a real code login, which would send the code to the phone by text message, this
		// stub only prints it to standard output, so whoever runs the app must read the code from
		// the console to log in with it.
		System.out.println("短信 -> " + t.Tel + ": 验证码 " + code);
		return done(null, "验证码已发送");
	}

	private Object loginByCode(Map<String, String> p) {
		User t = teacher(p.get("Tel"));
		String code = p.get("Code");
		if (t == null || code == null || !code.trim().equals(codes.get(t.Tel)))
			return refuse("验证码错误");
		codes.remove(t.Tel);
		return done(t, "登录成功");
	}

	private Object changePassword(Map<String, String> p) {
		User t = teacher(p.get("Tel"));
		if (t == null)
			return refuse("该手机号未注册");
		t.Password = p.get("Password");
		return done(null, "密码修改成功");
	}

	/* ---------- SchoolAttendance, Clzss ---------- */

	private Object classAttendance(Map<String, String> p) {
		long isIn = num(p, "IsIn");
		List<Student> list = new ArrayList<Student>();
		for (StudentRec s : studentsOf(num(p, "ClzssID"))) {
			DayRec today = today(s);
			Student b = new Student();
			b.ID = s.ID;
			b.Name = s.Name;
			b.Photo = s.Photo;
			b.Status = status(today);
			b.InTime = today == null ? null : today.InTime;
			b.OutTime = today == null ? null : today.OutTime;
			if (isIn <= 0 || (isIn == 1) == IN.equals(b.Status))
				list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object babyList(Map<String, String> p) {
		List<BabyListBean> list = new ArrayList<BabyListBean>();
		for (StudentRec s : studentsOf(num(p, "ClzssID"))) {
			DayRec today = today(s);
			BabyListBean b = new BabyListBean();
			b.ID = s.ID;
			b.Name = s.Name;
			b.Photo = s.Photo;
			b.state = IN.equals(status(today));
			b.datetime = today == null ? "" : today.InTime;
			list.add(b);
		}
		return done(list, "获取成功");
	}

	/* ---------- Course, Notice ---------- */

	private Object course(Map<String, String> p) {
		for (CourseRec r : data.Courses) {
			if (r.ClzssID == num(p, "ClzssID") && r.Week == num(p, "Week")) {
				CourseBean[] lessons = new CourseBean[r.Names.size()];
				for (int i = 0; i < lessons.length; i++) {
					lessons[i] = new CourseBean();
					lessons[i].ClzssTime = data.ClzssTimes.get(i);
					lessons[i].Name = r.Names.get(i);
				}
				return done(lessons, "获取成功");
			}
		}
		return done(new CourseBean[0], "获取成功");
	}

	private Object noticeList(Map<String, String> p) {
		long type = num(p, "Type");
		List<NoticeRec> list = new ArrayList<NoticeRec>();
		for (NoticeRec n : data.Notices)
			if (n.Type == type && (type == 1 || n.SchoolID == num(p, "SchoolID")))
				list.add(n);
		list.sort(Comparator.comparing((NoticeRec n) -> n.Date).reversed());
		return done(page(list, p), "获取成功");
	}

	/* ---------- SchoolAlbum ---------- */

	private Object albumList(Map<String, String> p) {
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		for (AlbumRec a : data.Albums) {
			if (a.ClzssID == num(p, "ClzssID")) {
				AlbumBean b = new AlbumBean();
				b.ID = a.ID;
				b.Photo = a.photos.isEmpty() ? null : a.photos.get(0).SmallPath;
				b.Name = a.Name;
				b.CreatePersonID = (int) a.CreatePersonID;
				b.Count = String.valueOf(a.photos.size());
				list.add(0, b);
			}
		}
		return done(page(list, p), "获取成功");
	}

	private Object createAlbum(Map<String, String> p) {
		if (isBlank(p.get("Name")))
			return refuse("请输入相册名称");
		AlbumRec a = new AlbumRec();
		a.ID = nextId++;
		a.ClzssID = num(p, "ClzssID");
		a.Name = p.get("Name").trim();
		a.CreatePersonID = num(p, "CreatePersonID");
		a.photos = new ArrayList<Photo>();
		data.Albums.add(a);
		return done(null, "相册创建成功");
	}

	private Object deleteAlbum(Map<String, String> p) {
		AlbumRec a = album(num(p, "ID"));
		if (a == null)
			return refuse("相册不存在");
		data.Albums.remove(a);
		deleteFiles(a.photos);
		return done(String.valueOf(a.ID), "相册已删除");
	}

	private Object deletePhoto(Map<String, String> p) {
		for (AlbumRec a : data.Albums) {
			for (Photo ph : a.photos) {
				if (ph.ID == num(p, "ID")) {
					a.photos.remove(ph);
					deleteFiles(List.of(ph));
					return done(String.valueOf(ph.ID), "照片已删除");
				}
			}
		}
		return refuse("照片不存在");
	}

	private Object uploadPhoto(Map<String, String> p, Map<String, String> files) throws IOException {
		AlbumRec a = album(num(p, "SchoolAlbumID"));
		if (a == null)
			return refuse("相册不存在");
		a.photos.add(store(files.get("File"), p.get("File")));
		return done(null, "上传成功");
	}

	/* ---------- GrowAlbum ---------- */

	private Object growList(Map<String, String> p, boolean parentsOnly) {
		List<GrowRec> list = new ArrayList<GrowRec>();
		for (GrowRec g : data.GrowAlbums)
			if (g.ClzssID == num(p, "ClzssID") && (!parentsOnly || g.CreatePersonType == 1))
				list.add(g);
		list.sort(Comparator.comparing((GrowRec g) -> g.Date).thenComparingLong(g -> Long.parseLong(g.ID)).reversed());
		return done(page(list, p), "获取成功");
	}

	private Object createGrow(Map<String, String> p, Map<String, String> files) throws IOException {
		GrowPost post = GSONUtils.fromJson(p.get("data"), GrowPost.class);
		GrowRec g = post.GrowAlbum;
		g.StudentIDs = post.GrowAlbumStudentIDs;
		List<Photo> photos = new ArrayList<Photo>();
		// ordered by name, the parts File0..File7 keep their order
		for (String key : new TreeMap<String, String>(files).keySet())
			photos.add(store(files.get(key), p.get(key)));
		number(g, new Date(), photos);
		data.GrowAlbums.add(g);
		return done(g.ID, "发表成功");
	}

	/** Gives a growth entry its ID, date and photos, and the names of the children it is about. */
	private void number(GrowRec g, Date date, List<Photo> photos) {
		g.ID = String.valueOf(nextId++);
		g.Date = date;
		g.Photos = photos.toArray(new Photo[0]);
		g.Count = g.Photos.length;
		List<String> names = new ArrayList<String>();
		for (StudentRec s : data.Students)
			if (g.StudentIDs != null && g.StudentIDs.contains(s.ID))
				names.add(s.Name);
		g.Students = names.toArray(new String[0]);
	}

	private Object deleteGrow(String pathId) {
		for (GrowRec g : data.GrowAlbums) {
			if (g.ID.equals(pathId)) {
				data.GrowAlbums.remove(g);
				deleteFiles(List.of(g.Photos));
				return done(null, "删除成功");
			}
		}
		return refuse("成长点滴不存在");
	}

	/* ---------- Contact, Suggest ---------- */

	private Object contacts(String pathId) {
		User me = null;
		List<Contact> teachers = new ArrayList<Contact>();
		for (User t : data.Teachers) {
			if (t.ID == num(pathId)) {
				me = t;
			} else {
				Contact c = new Contact(t.IMID, t.Name, t.Photo);
				c.Tel = t.Tel;
				c.Post = t.Post;
				teachers.add(c);
			}
		}
		if (me == null)
			return refuse("用户不存在");
		Map<String, Contact[]> map = new LinkedHashMap<String, Contact[]>();
		map.put("教师", teachers.toArray(new Contact[0]));
		if (me.Clzsses != null)
		for (Clzss clz : me.Clzsses) {
			List<Contact> parents = new ArrayList<Contact>();
			for (StudentRec s : studentsOf(clz.ID))
				parents.add(s.Parent);
			map.put(clz.Name, parents.toArray(new Contact[0]));
		}
		return done(map, "获取成功");
	}

	private Object suggest(Map<String, String> p) {
		if (isBlank(p.get("Content")))
			return refuse("请输入你的意见");
		Map<String, String> s = new LinkedHashMap<String, String>();
		for (String key : new String[] { "SchoolName", "Type", "Name", "E_mail", "Content" })
			s.put(key, p.get(key));
		suggestions.add(s);
		return done(null, "提交成功");
	}

	/* ---------- helpers ---------- */

	static Message refuse(String text) {
		Message m = new Message();
		m.CustomMessage = text;
		return m;
	}

	private static <T> DataPackage<T> done(T body, String text) {
		DataPackage<T> d = new DataPackage<T>();
		d.State = 1;
		d.CustomMessage = text;
		d.Body = body;
		return d;
	}

	/** Skips Start, takes Count (all when missing). */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int from = (int) Math.min(all.size(), Math.max(0, num(p, "Start")));
		long count = num(p, "Count");
		int to = count < 0 ? all.size() : (int) Math.min(all.size(), from + count);
		return new ArrayList<T>(all.subList(from, to));
	}

	private static long num(Map<String, String> p, String name) {
		return num(p.get(name));
	}

	/** The number, or -1 when it is missing or no number. */
	private static long num(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Date daysAgo(int days, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		String[] hm = time.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private List<Photo> photos(List<String> paths) {
		List<Photo> list = new ArrayList<Photo>();
		for (String path : paths)
			list.add(photo(nextId++, path));
		return list;
	}

	private static Photo photo(long id, String path) {
		Photo ph = new Photo();
		ph.ID = id;
		ph.Path = path;
		ph.SmallPath = path;
		return ph;
	}

	/** Copies an uploaded temp file into the upload folder as a new photo. */
	private Photo store(String tempPath, String originalName) throws IOException {
		String ext = originalName != null && originalName.matches(".*\\.[A-Za-z0-9]{1,5}")
				? originalName.substring(originalName.lastIndexOf('.')).toLowerCase() : ".jpg";
		long id = nextId++;
		Files.copy(Paths.get(tempPath), new File(uploadDir, id + ext).toPath());
		return photo(id, "upload/" + id + ext);
	}

	private void deleteFiles(List<Photo> photos) {
		for (Photo ph : photos)
			if (ph.Path.startsWith("upload/"))
				new File(uploadDir, ph.Path.substring(7)).delete();
	}

	private User teacher(String tel) {
		for (User t : data.Teachers)
			if (t.Tel.equals(tel))
				return t;
		return null;
	}

	private List<StudentRec> studentsOf(long clzssId) {
		List<StudentRec> list = new ArrayList<StudentRec>();
		for (StudentRec s : data.Students)
			if (s.ClzssID == clzssId)
				list.add(s);
		return list;
	}

	private AlbumRec album(long id) {
		for (AlbumRec a : data.Albums)
			if (a.ID == id)
				return a;
		return null;
	}

	/** Today's record of the child (Days are newest first), or null. */
	private static DayRec today(StudentRec s) {
		return s.Days.isEmpty() || s.Days.get(0).DaysAgo != 0 ? null : s.Days.get(0);
	}

	private static String status(DayRec today) {
		if (today == null || isBlank(today.InTime))
			return "未到园";
		return isBlank(today.OutTime) ? IN : "已离园";
	}
}
