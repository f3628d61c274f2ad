/*
 * Builds the full address of each server API endpoint by joining a controller/action path to
 * Constant.HTTP_API, giving one string per remote call for login, albums, notices, contacts,
 * attendance, courses, videos, experts and the app version. Each field is a static final String
 * initialised only from constants, which makes it a compile-time constant that Java inlines into
 * the classes that read it. Changing Constant.HTTP_API therefore requires those classes to be
 * recompiled too.
 */
package com.lanmelio.jyt.constant;

public class NetRequestConstant {

    /**
     * The Get or Post prefix in a field name mirrors the server action in the path. The HTTP
     * method actually used is chosen by whoever sends the request, since these fields are plain
     * strings.
     */
    public final static String GetLogin=Constant.HTTP_API+"User/GetLogin"; //登录
    public final static String GetCookBook=Constant.HTTP_API+"CookBook/GetCookBook"; //菜谱

    public final static String GetSchoolAlbumList=Constant.HTTP_API+"SchoolAlbum/GetSchoolAlbumList"; //学校相册列表

    public final static String GetSchoolPhotoList=Constant.HTTP_API+"SchoolAlbum/GetSchoolPhotoList"; //学校相册图片列表

    public final static String GetGrowAlbumParentList=Constant.HTTP_API+"GrowAlbum/GetGrowAlbumParentList"; //家长成长相册列表

    public final static String GetGrowPhotoList=Constant.HTTP_API+"GrowAlbum/GetGrowPhotoList"; //成长相册图片列表

    public final static String GetExpertList=Constant.HTTP_API+"Expert/GetExpertList"; //专家列表

    public final static String GetDeleteSchoolPhotoList=Constant.HTTP_API+"SchoolAlbum/GetDeleteSchoolPhotoList"; //删除学校相册图片列表

    /**
     * Holds the same address as PostCreateGrowAlbum further down. Both names reach one endpoint,
     * so a change to that path must be made in both fields.
     */
    public final static String POSTCREATEGROWALBUM=Constant.HTTP_API+"GrowAlbum/PostCreateGrowAlbum"; //创建成长相册

    public final static String POSTADDSUGGEST=Constant.HTTP_API+"Suggest/PostAddSuggest"; //添加建议

    public final static String GetNoticeList=Constant.HTTP_API+"Notice/GetNoticeList"; //公告列表

    public final static String GetNoticeDetail=Constant.HTTP_API+"Notice/GetNoticeDetail"; //公告详细

    public final static String GetContactTeacher=Constant.HTTP_API+"Contact/GetContactTeacher"; //通讯录教师列表

    public final static String GetContactParent=Constant.HTTP_API+"Contact/GetContactParent"; //通讯录家长列表

    public final static String GetCode=Constant.HTTP_API+"User/GetCode"; //随机码

    public final static String GETCONTACTBYIMID=Constant.HTTP_API+"Contact/GetContactByIMID"; //根据IMID查询通讯录

    public final static String GetSchoolAttendanceByStudentID=Constant.HTTP_API+"SchoolAttendance/GetSchoolAttendanceByStudentID"; //学生考勤

    public final static String GETGROWALBUMTEACHERLIST=Constant.HTTP_API+"GrowAlbum/GetGrowAlbumTeacherList";

    public final static String GETSTUDENTSBYCLASSID=Constant.HTTP_API+"Clzss/GetStudentsByClassID";

    public final static String GetClzssByTeacher=Constant.HTTP_API+"Clzss/GetClzssByTeacher"; //教师所带班级

    public final static String GetSchoolAttendanceByClzssID=Constant.HTTP_API+"SchoolAttendance/GetSchoolAttendanceByClzssID"; //班级考勤

    public final static String GetVersion=Constant.HTTP_API+"App/GetVersion"; //版本信息

    public final static String GetChangePassword=Constant.HTTP_API+"User/GetChangePassword"; //修改密码

    public final static String GetLoginByCode=Constant.HTTP_API+"User/GetLoginByCode"; //验证码登录

    public final static String PostUploadSchoolPhoto=Constant.HTTP_API+"SchoolAlbum/PostUploadSchoolPhoto"; //上传学校相册图片

    public final static String PostCreateSchoolAlbum=Constant.HTTP_API+"SchoolAlbum/PostCreateSchoolAlbum"; //创建学校相册

    public final static String PostCreateGrowAlbum=Constant.HTTP_API+"GrowAlbum/PostCreateGrowAlbum"; //创建成长相册

    public final static String GetCourse=Constant.HTTP_API+"Course/GetCourse"; //课程表列表

    public final static String GetVideoList=Constant.HTTP_API+"VideoManager/GetVideoList"; //视频列表

    public final static String GetAccessToken=Constant.HTTP_API+"VideoManager/GetAccessToken"; //获取TOKEN

    public final static String GetExpertDetail=Constant.HTTP_API+"Expert/GetExpertDetail"; //专家详细

    /**
     * Differs from GetDelPhotoS only by the trailing S, and the two are separate endpoints despite
     * sharing a description. Choose between them by exact path.
     */
    public final static String GetDelPhoto=Constant.HTTP_API+"SchoolAlbum/GetDelPhoto"; //删除学校相册图片

    public final static String GetDelPhotoS=Constant.HTTP_API+"SchoolAlbum/GetDelPhotoS"; //删除学校相册图片

    public final static String GetDeleteGrowAlbum=Constant.HTTP_API+"GrowAlbum/GetDeleteGrowAlbum"; //删除成长相册


}
