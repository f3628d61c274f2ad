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
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonParseException;
import com.lanmelio.jyt.bean.AlbumBean;
import com.lanmelio.jyt.bean.BabyListBean;
import com.lanmelio.jyt.bean.Clzss;
import com.lanmelio.jyt.bean.Contact;
import com.lanmelio.jyt.bean.CourseBean;
import com.lanmelio.jyt.bean.CropBean;
import com.lanmelio.jyt.bean.CropDetailBean;
import com.lanmelio.jyt.bean.DataPackage;
import com.lanmelio.jyt.bean.FoodBean;
import com.lanmelio.jyt.bean.GrowAlbum;
import com.lanmelio.jyt.bean.GrowAlbumAdd;
import com.lanmelio.jyt.bean.InOutBean;
import com.lanmelio.jyt.bean.Message;
import com.lanmelio.jyt.bean.NoticeBean;
import com.lanmelio.jyt.bean.NoticeDetailBean;
import com.lanmelio.jyt.bean.Photo;
import com.lanmelio.jyt.bean.Student;
import com.lanmelio.jyt.bean.User;
import com.lanmelio.jyt.utils.GSONUtils;

/**
 * The school's records (loaded from school.json, kept in memory) and the rule of every server call
 * the app makes (see /work/shared/SERVER.md). Times in the data are days before today, so "today"
 * holds on any date. Uploaded files are kept in a temp folder and named "upload/..." in answers.
 */
class School {

	static final String IN = "已进园";
	static final String LEFT = "已离园";
	static final String ABSENT = "未到园";

	/* ---------- records of school.json ---------- */

	static class Data {
		List<SchoolRec> Schools;
		List<ClzssRec> Clzsses;
		List<TeacherRec> Teachers;
		List<StudentRec> Students;
		List<CourseRec> Courses;
		List<CookBookRec> CookBooks;
		List<CropDetailBean> Experts;
		List<NoticeRec> Notices;
		List<AlbumRec> Albums;
		List<GrowRec> GrowAlbums;
	}

	static class SchoolRec {
		long ID;
		String Name;
	}

	static class ClzssRec {
		long ID;
		long SchoolID;
		String Name;
		boolean HasClassPhoto;
		boolean HasGrowPhoto;
	}

	static class TeacherRec {
		long ID;
		long SchoolID;
		String Tel, Password, Name, Birthday, Post, Remark, Photo, IMID, IMPW;
		Integer Sex, Position;
		long[] ClzssIDs;
	}

	static class ParentRec {
		long ID;
		String Name, Tel, IMID, Relationship, Photo;
	}

	static class DayRec {
		int DaysAgo;
		String InTime, OutTime, InPhoto, OutPhoto;
	}

	static class StudentRec {
		long ID;
		long ClzssID;
		String Name, Photo;
		ParentRec Parent;
		List<DayRec> Days;
	}

	static class CourseRec {
		long ClzssID;
		int Week;
		String ClzssTime, Name;
	}

	static class CookBookRec {
		long SchoolID;
		int IsNext, Week;
		String Breakfast, Lunch, Soup, AfternoonTea;
	}

	static class NoticeRec {
		long ID;
		int Type;
		long SchoolID;
		String Title, Content, Photo, Time;
		boolean IsShowPhotoInDetail;
		int DaysAgo;
		transient Date date;
	}

	static class AlbumRec {
		long ID;
		long ClzssID;
		String Name;
		long CreatePersonID;
		int DaysAgo;
		List<Photo> Photos;
		transient Date date;
	}

	static class GrowRec {
		String ID;
		long ClzssID;
		String Name;
		int CreatePersonType;
		long CreatePersonID;
		int VisibleRange;
		List<Long> StudentIDs;
		int DaysAgo;
		List<Photo> Photos;
		transient Date date;
	}

	/* ---------- state ---------- */

	private final Data data;
	private final File uploadDir;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private long nextId;

	School() throws IOException {
		try (InputStream in = School.class.getResourceAsStream("school.json")) {
			if (in == null)
				throw new IOException("server/school.json is not on the class path");
			data = GSONUtils.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Data.class);
		}
		long max = 0;
		for (NoticeRec n : data.Notices)
			n.date = daysAgo(n.DaysAgo, n.Time);
		for (AlbumRec a : data.Albums) {
			a.date = daysAgo(a.DaysAgo, "10:00");
			max = Math.max(max, a.ID);
			for (Photo p : a.Photos)
				max = Math.max(max, p.ID);
		}
		for (GrowRec g : data.GrowAlbums) {
			g.date = daysAgo(g.DaysAgo, "16:30");
			max = Math.max(max, Long.parseLong(g.ID));
			for (Photo p : g.Photos)
				max = Math.max(max, p.ID);
		}
		nextId = max + 1;
		uploadDir = Files.createTempDirectory("school-upload").toFile();
	}

	/** Answers one call; null when there is no such call. */
	synchronized Object call(String action, String pathId, Map<String, String> p, Map<String, String> files) {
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
			return studentAttendance(p);
		case "Course/GetCourse":
			return course(p);
		case "CookBook/GetCookBook":
			return cookBook(p);
		case "Expert/GetExpertList":
			return expertList(p);
		case "Expert/GetExpertDetail":
			return expertDetail(pathId);
		case "Notice/GetNoticeList":
			return noticeList(p);
		case "Notice/GetNoticeDetail":
			return noticeDetail(pathId);
		case "SchoolAlbum/GetSchoolAlbumList":
			return albumList(p);
		case "SchoolAlbum/PostCreateSchoolAlbum":
			return createAlbum(p);
		case "SchoolAlbum/GetSchoolPhotoList":
			return albumPhotos(pathId);
		case "SchoolAlbum/GetDelPhoto":
			return deleteAlbum(p);
		case "SchoolAlbum/GetDelPhotoS":
			return deletePhoto(p);
		case "SchoolAlbum/PostUploadSchoolPhoto":
			return uploadPhoto(p, files);
		case "GrowAlbum/GetGrowAlbumTeacherList":
			return growTeacherList(p);
		case "GrowAlbum/GetGrowAlbumParentList":
			return growParentList(p);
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
		if (!"2".equals(p.get("Type")))
			return refuse("请使用教师账号登录");
		TeacherRec t = teacherByTel(p.get("Tel"));
		if (t == null || !t.Password.equals(p.get("Password")))
			return refuse("用户名或密码错误");
		return done(user(t, "登录成功"), "登录成功");
	}

	private Object sendCode(Map<String, String> p) {
		if (!"2".equals(p.get("Type")))
			return refuse("请使用教师账号登录");
		TeacherRec t = teacherByTel(p.get("Tel"));
		if (t == null)
			return refuse("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(t.Tel, code);
		System.out.println("短信 -> " + t.Tel + ": 验证码 " + code);
		return ok("验证码已发送");
	}

	private Object loginByCode(Map<String, String> p) {
		if (!"2".equals(p.get("Type")))
			return refuse("请使用教师账号登录");
		TeacherRec t = teacherByTel(p.get("Tel"));
		String code = p.get("Code");
		if (t == null || code == null || !code.trim().equals(codes.get(t.Tel)))
			return refuse("验证码错误");
		codes.remove(t.Tel);
		return done(user(t, "登录成功"), "登录成功");
	}

	private Object changePassword(Map<String, String> p) {
		if (!"2".equals(p.get("Type")))
			return refuse("请使用教师账号登录");
		TeacherRec t = teacherByTel(p.get("Tel"));
		if (t == null)
			return refuse("该手机号未注册");
		String pw = p.get("Password");
		if (pw == null || pw.trim().length() < 5 || pw.trim().length() > 18)
			return refuse("密码长度为5-18位");
		t.Password = pw.trim();
		return user(t, "密码修改成功");
	}

	private User user(TeacherRec t, String text) {
		User u = new User();
		u.State = 1;
		u.CustomMessage = text;
		u.ID = t.ID;
		u.Password = t.Password;
		u.Name = t.Name;
		u.Tel = t.Tel;
		u.SchoolID = t.SchoolID;
		SchoolRec s = school(t.SchoolID);
		u.SchoolName = s == null ? null : s.Name;
		u.Photo = t.Photo;
		u.IMID = t.IMID;
		u.IMPW = t.IMPW;
		u.Sex = t.Sex;
		try {
			u.Birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(t.Birthday);
		} catch (ParseException e) {
			u.Birthday = null;
		}
		u.Position = t.Position;
		u.Remark = t.Remark;
		u.Post = t.Post;
		u.IsActivy = true;
		List<Clzss> list = new ArrayList<Clzss>();
		for (long id : t.ClzssIDs) {
			ClzssRec c = clzss(id);
			if (c != null)
				list.add(clzssBean(c));
		}
		u.Clzsses = list.toArray(new Clzss[0]);
		return u;
	}

	/* ---------- SchoolAttendance, Clzss ---------- */

	private Object classAttendance(Map<String, String> p) {
		ClzssRec c = clzss(num(p, "ClzssID"));
		if (c == null)
			return refuse("班级不存在");
		long isIn = num(p, "IsIn") == null ? 0 : num(p, "IsIn");
		List<Student> list = new ArrayList<Student>();
		for (StudentRec s : studentsOf(c.ID)) {
			DayRec today = day(s, 0);
			Student b = new Student();
			b.ID = s.ID;
			b.Name = s.Name;
			b.Photo = s.Photo;
			b.Status = status(today);
			b.InTime = today == null ? null : today.InTime;
			b.OutTime = today == null ? null : today.OutTime;
			if (isIn == 0 || (isIn == 1) == IN.equals(b.Status))
				list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object studentAttendance(Map<String, String> p) {
		StudentRec s = student(num(p, "StudentID"));
		if (s == null)
			return refuse("学生不存在");
		List<DayRec> days = new ArrayList<DayRec>(s.Days);
		days.sort(Comparator.comparingInt(d -> d.DaysAgo));
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		List<InOutBean> list = new ArrayList<InOutBean>();
		for (DayRec d : days) {
			InOutBean b = new InOutBean();
			b.Date = f.format(daysAgo(d.DaysAgo, "00:00"));
			b.InTime = d.InTime;
			b.OutTime = d.OutTime;
			b.InPhoto = d.InPhoto;
			b.OutPhoto = d.OutPhoto;
			list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object babyList(Map<String, String> p) {
		ClzssRec c = clzss(num(p, "ClzssID"));
		if (c == null)
			return refuse("班级不存在");
		List<BabyListBean> list = new ArrayList<BabyListBean>();
		for (StudentRec s : studentsOf(c.ID)) {
			DayRec today = day(s, 0);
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

	private static String status(DayRec today) {
		if (today == null || isBlank(today.InTime))
			return ABSENT;
		return isBlank(today.OutTime) ? IN : LEFT;
	}

	/* ---------- Course, CookBook ---------- */

	private Object course(Map<String, String> p) {
		Long week = num(p, "Week");
		if (week == null || week < 0 || week > 6)
			return refuse("请选择星期");
		ClzssRec c = clzss(num(p, "ClzssID"));
		if (c == null)
			return refuse("班级不存在");
		List<CourseBean> list = new ArrayList<CourseBean>();
		for (CourseRec r : data.Courses) {
			if (r.ClzssID == c.ID && r.Week == week) {
				CourseBean b = new CourseBean();
				b.ClzssTime = r.ClzssTime;
				b.Name = r.Name;
				list.add(b);
			}
		}
		list.sort(Comparator.comparing(b -> b.ClzssTime));
		return done(list.toArray(new CourseBean[0]), "获取成功");
	}

	private Object cookBook(Map<String, String> p) {
		Long week = num(p, "Week");
		Long isNext = num(p, "IsNext");
		if (week == null || week < 0 || week > 6 || isNext == null)
			return refuse("请选择星期");
		SchoolRec s = school(num(p, "SchoolID"));
		if (s == null)
			return refuse("学校不存在");
		for (CookBookRec r : data.CookBooks) {
			if (r.SchoolID == s.ID && r.Week == week && r.IsNext == isNext) {
				FoodBean b = new FoodBean();
				b.Breakfast = r.Breakfast;
				b.Lunch = r.Lunch;
				b.Soup = r.Soup;
				b.AfternoonTea = r.AfternoonTea;
				return done(b, "获取成功");
			}
		}
		return done(null, "食谱尚未上传");
	}

	/* ---------- Expert ---------- */

	private Object expertList(Map<String, String> p) {
		List<CropBean> list = new ArrayList<CropBean>();
		for (CropDetailBean e : data.Experts) {
			CropBean b = new CropBean();
			b.ID = e.ID;
			b.Name = e.Name;
			b.Photo = e.Photo;
			b.ExpertType = e.ExpertType;
			list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object expertDetail(String pathId) {
		Long id = num(pathId);
		for (CropDetailBean e : data.Experts) {
			if (id != null && e.ID == id) {
				CropDetailBean b = new CropDetailBean();
				b.ID = e.ID;
				b.ExpertType = e.ExpertType;
				b.Name = e.Name;
				b.Tel = e.Tel;
				b.Eamil = e.Eamil;
				b.WorkAdress = e.WorkAdress;
				b.Introduction = e.Introduction;
				b.Photo = e.Photo;
				b.Province = e.Province;
				b.City = e.City;
				b.District = e.District;
				b.Longitude = e.Longitude;
				b.Latitude = e.Latitude;
				return done(b, "获取成功");
			}
		}
		return refuse("专家不存在");
	}

	/* ---------- Notice ---------- */

	private Object noticeList(Map<String, String> p) {
		Long type = num(p, "Type");
		if (type == null || (type != 1 && type != 2))
			return refuse("公告类型错误");
		Long schoolId = num(p, "SchoolID");
		List<NoticeRec> found = new ArrayList<NoticeRec>();
		for (NoticeRec n : data.Notices)
			if (n.Type == type && (type == 1 || (schoolId != null && n.SchoolID == schoolId)))
				found.add(n);
		found.sort(Comparator.comparing((NoticeRec n) -> n.date).thenComparingLong(n -> n.ID).reversed());
		List<NoticeBean> list = new ArrayList<NoticeBean>();
		for (NoticeRec n : found) {
			NoticeBean b = new NoticeBean();
			b.ID = n.ID;
			b.Title = n.Title;
			b.Date = n.date;
			b.Photo = n.Photo;
			list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object noticeDetail(String pathId) {
		Long id = num(pathId);
		for (NoticeRec n : data.Notices) {
			if (id != null && n.ID == id) {
				NoticeDetailBean b = new NoticeDetailBean();
				b.ID = n.ID;
				SchoolRec s = n.Type == 2 ? school(n.SchoolID) : null;
				b.SchoolName = s == null ? null : s.Name;
				b.Title = n.Title;
				b.Content = n.Content;
				b.Photo = n.Photo;
				b.Date = n.date;
				b.IsShowPhotoInDetail = n.IsShowPhotoInDetail;
				return done(b, "获取成功");
			}
		}
		return refuse("公告不存在");
	}

	/* ---------- SchoolAlbum ---------- */

	private Object albumList(Map<String, String> p) {
		ClzssRec c = clzss(num(p, "ClzssID"));
		if (c == null)
			return refuse("班级不存在");
		List<AlbumRec> found = new ArrayList<AlbumRec>();
		for (AlbumRec a : data.Albums)
			if (a.ClzssID == c.ID)
				found.add(a);
		found.sort(Comparator.comparing((AlbumRec a) -> a.date).thenComparingLong(a -> a.ID).reversed());
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		for (AlbumRec a : found) {
			AlbumBean b = new AlbumBean();
			b.ID = a.ID;
			b.Photo = a.Photos.isEmpty() ? null : a.Photos.get(0).SmallPath;
			b.Name = a.Name;
			b.CreatePersonID = (int) a.CreatePersonID;
			b.Date = a.date;
			b.Count = String.valueOf(a.Photos.size());
			list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object createAlbum(Map<String, String> p) {
		String name = p.get("Name");
		if (isBlank(name))
			return refuse("请输入相册名称");
		ClzssRec c = clzss(num(p, "ClzssID"));
		if (c == null)
			return refuse("班级不存在");
		TeacherRec t = teacher(num(p, "CreatePersonID"));
		if (t == null)
			return refuse("用户不存在");
		AlbumRec a = new AlbumRec();
		a.ID = nextId++;
		a.ClzssID = c.ID;
		a.Name = name.trim();
		a.CreatePersonID = t.ID;
		a.Photos = new ArrayList<Photo>();
		a.date = new Date();
		data.Albums.add(a);
		return ok("相册创建成功");
	}

	private Object albumPhotos(String pathId) {
		AlbumRec a = album(num(pathId));
		if (a == null)
			return refuse("相册不存在");
		List<Photo> list = new ArrayList<Photo>();
		for (Photo ph : a.Photos)
			list.add(photo(ph.ID, ph.Path, ph.SmallPath));
		return done(list, "获取成功");
	}

	private Object deleteAlbum(Map<String, String> p) {
		AlbumRec a = album(num(p, "ID"));
		if (a == null)
			return refuse("相册不存在");
		data.Albums.remove(a);
		deleteFiles(a.Photos);
		return done(String.valueOf(a.ID), "相册已删除");
	}

	private Object deletePhoto(Map<String, String> p) {
		Long id = num(p, "ID");
		for (AlbumRec a : data.Albums) {
			for (Iterator<Photo> it = a.Photos.iterator(); it.hasNext();) {
				Photo ph = it.next();
				if (id != null && ph.ID == id.longValue()) {
					it.remove();
					deleteFiles(Collections.singletonList(ph));
					return done(String.valueOf(ph.ID), "照片已删除");
				}
			}
		}
		return refuse("照片不存在");
	}

	private Object uploadPhoto(Map<String, String> p, Map<String, String> files) {
		AlbumRec a = album(num(p, "SchoolAlbumID"));
		if (a == null)
			return refuse("相册不存在");
		if (files.get("File") == null)
			return refuse("请选择照片");
		String path = store(files.get("File"), p.get("File"));
		if (path == null)
			return refuse("照片保存失败");
		a.Photos.add(photo(nextId++, path, path));
		return ok("上传成功");
	}

	/* ---------- GrowAlbum ---------- */

	private Object growTeacherList(Map<String, String> p) {
		if (teacher(num(p, "ID")) == null)
			return refuse("用户不存在");
		return growList(p, false);
	}

	private Object growParentList(Map<String, String> p) {
		return growList(p, true);
	}

	private Object growList(Map<String, String> p, boolean parentsOnly) {
		ClzssRec c = clzss(num(p, "ClzssID"));
		if (c == null)
			return refuse("班级不存在");
		List<GrowRec> found = new ArrayList<GrowRec>();
		for (GrowRec g : data.GrowAlbums)
			if (g.ClzssID == c.ID && (!parentsOnly || g.CreatePersonType == 1))
				found.add(g);
		found.sort(Comparator.comparing((GrowRec g) -> g.date).thenComparingLong(g -> Long.parseLong(g.ID)).reversed());
		List<GrowAlbum> list = new ArrayList<GrowAlbum>();
		for (GrowRec g : found) {
			GrowAlbum b = new GrowAlbum();
			b.ID = g.ID;
			b.CreatePersonID = g.CreatePersonID;
			b.Date = g.date;
			b.VisibleRange = g.VisibleRange;
			b.CreatePersonType = g.CreatePersonType;
			b.Name = g.Name;
			b.Photos = new Photo[g.Photos.size()];
			for (int i = 0; i < b.Photos.length; i++) {
				Photo ph = g.Photos.get(i);
				b.Photos[i] = photo(ph.ID, ph.Path, ph.SmallPath);
			}
			List<String> names = new ArrayList<String>();
			for (Long id : g.StudentIDs) {
				StudentRec s = student(id);
				if (s != null)
					names.add(s.Name);
			}
			b.Students = names.toArray(new String[0]);
			b.Count = b.Photos.length;
			list.add(b);
		}
		return done(page(list, p), "获取成功");
	}

	private Object createGrow(Map<String, String> p, Map<String, String> files) {
		GrowAlbumAdd add;
		try {
			add = isBlank(p.get("data")) ? null : GSONUtils.fromJson(p.get("data"), GrowAlbumAdd.class);
		} catch (JsonParseException e) {
			add = null;
		}
		if (add == null || add.GrowAlbum == null)
			return refuse("数据格式错误");
		if (isBlank(add.GrowAlbum.Name))
			return refuse("请输入这一刻的想法");
		ClzssRec c = clzss(add.GrowAlbum.ClzssID);
		if (c == null)
			return refuse("班级不存在");
		// NanoHTTPD appends a count to the name of each file part after the first one it reads (File1, File01):
		// ordered by name, File0..File7 keep their order
		TreeMap<String, String> picked = new TreeMap<String, String>();
		for (String key : files.keySet())
			if (key.matches("File\\d+"))
				picked.put(key, key);
		if (picked.isEmpty())
			return refuse("请选择照片");
		List<Long> ids = new ArrayList<Long>();
		if (add.GrowAlbumStudentIDs != null) {
			for (Object o : add.GrowAlbumStudentIDs) {
				Long id = o instanceof Number ? Long.valueOf(((Number) o).longValue()) : num(String.valueOf(o));
				StudentRec s = student(id);
				if (s != null && s.ClzssID == c.ID && !ids.contains(s.ID))
					ids.add(s.ID);
			}
		}
		int range = add.GrowAlbum.VisibleRange == null ? 1 : add.GrowAlbum.VisibleRange;
		if (range != 1 && ids.isEmpty())
			return refuse("请选择被@的宝贝");
		GrowRec g = new GrowRec();
		g.ID = String.valueOf(nextId++);
		g.ClzssID = c.ID;
		g.Name = add.GrowAlbum.Name.trim();
		g.CreatePersonType = add.GrowAlbum.CreatePersonType == null ? 2 : add.GrowAlbum.CreatePersonType;
		g.CreatePersonID = add.GrowAlbum.CreatePersonID == null ? 0 : add.GrowAlbum.CreatePersonID;
		g.VisibleRange = range;
		g.StudentIDs = ids;
		g.date = new Date();
		g.Photos = new ArrayList<Photo>();
		for (String key : picked.values()) {
			String path = store(files.get(key), p.get(key));
			if (path == null) {
				deleteFiles(g.Photos);
				return refuse("照片保存失败");
			}
			g.Photos.add(photo(nextId++, path, path));
		}
		data.GrowAlbums.add(g);
		return done(g.ID, "发表成功");
	}

	private Object deleteGrow(String pathId) {
		for (GrowRec g : data.GrowAlbums) {
			if (g.ID.equals(pathId)) {
				data.GrowAlbums.remove(g);
				deleteFiles(g.Photos);
				return ok("删除成功");
			}
		}
		return refuse("成长点滴不存在");
	}

	/* ---------- Contact, Suggest ---------- */

	private Object contacts(String pathId) {
		TeacherRec me = teacher(num(pathId));
		if (me == null)
			return refuse("用户不存在");
		Map<String, Contact[]> map = new LinkedHashMap<String, Contact[]>();
		List<Contact> teachers = new ArrayList<Contact>();
		for (TeacherRec t : data.Teachers) {
			if (t.SchoolID == me.SchoolID && t.ID != me.ID) {
				Contact c = new Contact(t.IMID, t.Name, t.Photo);
				c.ID = t.ID;
				c.Tel = t.Tel;
				c.Post = t.Post;
				teachers.add(c);
			}
		}
		map.put("教师", teachers.toArray(new Contact[0]));
		for (long id : me.ClzssIDs) {
			ClzssRec clz = clzss(id);
			if (clz == null)
				continue;
			List<Contact> parents = new ArrayList<Contact>();
			for (StudentRec s : studentsOf(clz.ID)) {
				ParentRec r = s.Parent;
				Contact c = new Contact(r.IMID, r.Name, r.Photo);
				c.ID = r.ID;
				c.Tel = r.Tel;
				c.Relationship = s.Name + r.Relationship;
				parents.add(c);
			}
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
		m.State = 0;
		m.CustomMessage = text;
		return m;
	}

	private static Message ok(String text) {
		Message m = new Message();
		m.State = 1;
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
		Long start = num(p, "Start");
		Long count = num(p, "Count");
		int from = (int) Math.min(all.size(), Math.max(0, start == null ? 0 : start));
		int to = count == null ? all.size() : (int) Math.min(all.size(), from + Math.max(0, count));
		return new ArrayList<T>(all.subList(from, to));
	}

	private static Long num(Map<String, String> p, String name) {
		return num(p.get(name));
	}

	private static Long num(String text) {
		try {
			return text == null ? null : Long.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Date daysAgo(int days, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		String[] hm = (time == null ? "00:00" : time).split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Photo photo(Long id, String path, String smallPath) {
		Photo ph = new Photo();
		ph.ID = id;
		ph.Path = path;
		ph.SmallPath = smallPath;
		return ph;
	}

	private static Clzss clzssBean(ClzssRec c) {
		Clzss b = new Clzss();
		b.ID = c.ID;
		b.Name = c.Name;
		b.HasClassPhoto = c.HasClassPhoto;
		b.HasGrowPhoto = c.HasGrowPhoto;
		return b;
	}

	/** Copies an uploaded temp file into the upload folder; its served path, or null. */
	private String store(String tempPath, String originalName) {
		String ext = ".jpg";
		if (originalName != null && originalName.lastIndexOf('.') > 0)
			ext = originalName.substring(originalName.lastIndexOf('.')).toLowerCase(Locale.US);
		if (!ext.matches("\\.[a-z0-9]{1,5}"))
			ext = ".jpg";
		String name = UUID.randomUUID().toString().replace("-", "") + ext;
		try {
			Files.copy(new File(tempPath).toPath(), new File(uploadDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return "upload/" + name;
		} catch (IOException e) {
			System.err.println("SchoolServer: cannot store upload: " + e);
			return null;
		}
	}

	private void deleteFiles(List<Photo> photos) {
		for (Photo ph : photos)
			if (ph.Path != null && ph.Path.startsWith("upload/"))
				new File(uploadDir, ph.Path.substring(7)).delete();
	}

	private TeacherRec teacherByTel(String tel) {
		for (TeacherRec t : data.Teachers)
			if (t.Tel.equals(tel))
				return t;
		return null;
	}

	private TeacherRec teacher(Long id) {
		for (TeacherRec t : data.Teachers)
			if (id != null && t.ID == id)
				return t;
		return null;
	}

	private SchoolRec school(Long id) {
		for (SchoolRec s : data.Schools)
			if (id != null && s.ID == id)
				return s;
		return null;
	}

	private ClzssRec clzss(Long id) {
		for (ClzssRec c : data.Clzsses)
			if (id != null && c.ID == id)
				return c;
		return null;
	}

	private StudentRec student(Long id) {
		for (StudentRec s : data.Students)
			if (id != null && s.ID == id)
				return s;
		return null;
	}

	private List<StudentRec> studentsOf(long clzssId) {
		List<StudentRec> list = new ArrayList<StudentRec>();
		for (StudentRec s : data.Students)
			if (s.ClzssID == clzssId)
				list.add(s);
		return list;
	}

	private AlbumRec album(Long id) {
		for (AlbumRec a : data.Albums)
			if (id != null && a.ID == id)
				return a;
		return null;
	}

	private static DayRec day(StudentRec s, int daysAgo) {
		for (DayRec d : s.Days)
			if (d.DaysAgo == daysAgo)
				return d;
		return null;
	}
}
