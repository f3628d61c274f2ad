/*
 * Holds app-wide constants: storage directories relative to the project folder, the server
 * addresses and chat port, request codes passed between screens, chat status and message-type
 * codes, and the table and column names that DbHelper uses to build the local SQLite schema. Some
 * fields are non-final statics: the chat picture path, the chat-window flag and the contact column
 * names. They act as shared mutable state. The contact names are read when DbHelper.onCreate first
 * builds the contact table, so a change made before that point becomes part of the stored schema.
 */
package com.lanmelio.jyt.constant;

public class Constant {

    /**
     * Directory constants that end with a slash are relative paths, so callers append a file name
     * to them directly.
     */
    public static final String COMPRESS = "youyun_teacher/compress/";//压缩文件目录
    /**
     * Root folder that the directory constants in this class start with; it has no trailing slash,
     * so a separator must be added before anything is joined to it.
     */
    public static final String PROJECT_FOLDER = "youyun_teacher";//项目文件夹
    /**
     * 头像目录
     */
    public static final String MyAvatarDir = "youyun_teacher/avatar/";
    /**
     * 数据库名
     */
    public static final String DB = "jyt.db";
    /**
     * 数据库版本
     */
    public static final int DB_VERSION = 1;
    /**
     * 服务器地址
     */
    public static final String HTTP = "http://203.0.113.10:9999/";
    /**
     * Repeats the host literal of HTTP instead of building on HTTP, so moving the server means
     * editing HTTP, HTTP_API and HTTP_IP together. Every endpoint in NetRequestConstant is
     * prefixed with this value.
     */
    public static final String HTTP_API = "http://203.0.113.10:9999/" + "api/";
    /**
     * 服务器IP
     */
    public static final String HTTP_IP = "203.0.113.10";
    /**
     * 聊天端口号
     */
    public static final int PORT = 9999;
    /**
     * Unlike the other directory constants it has no trailing slash, so a separator must be added
     * before a file name is joined to it.
     */
    public static final String listImgCacheDir = "youyun_teacher/Cache";
    /**
     * 主项目包名
     */
    public static final String PACKAGENAME = "com.lanmelio.jyt.activity";
    /**
     * 存放发布内容图片路径
     */
    public static final String PUBLISH_CONTENT_IMG = "youyun_teacher/publish/";
    /**
     * 存放拍照拍摄图片路径
     */
    public static final String PUBLISH_CONTENT_CAMERA = "youyun_teacher/camera/";
    /**
     * 拍照上传头像
     **/
    public final static int REQUESTCODE_UPLOADAVATAR_CAMERA = 1;
    /**
     * 本地图片上传
     **/
    public final static int REQUESTCODE_UPLOADAVATAR_LOCATION = 2;
    /**
     * 结果
     **/
    public final static int REQUESTCODE_UPLOADAVATAR_CROP = 3;
    /**
     * 用于检测个人设-> 应用管理 -> 中是否开启了本程序的聊天消息提醒选项
     */
    public static final String SETTINGS_MESSAGE_WARN = "settings_message_warn";
    /**
     * 消息列表每页显示主条目
     */
    public static final int PAGE_SIZE = 10;
    /**
     * 聊天图片保存路径
     */
    public static String CHAT_PICTURE_PATH = "youyun_teacher/chat_image/";
    /**
     * 聊天窗口是否已经显示
     */
    public static boolean IS_CHATACTIVITY_WIDNDOW = false;
    /**
     * 单聊
     */
    public static final int SINGLE_CHAT = 0;
    /**
     * 类型
     * 1,平台公告
     * 2,校园公告
     */
    public static final int NOTICE_SCHOOL = 2;
    public static final int NOTICE_FLAT = 1;
    /**
     * CHAT参数
     */
    public final static int STATUS_SEND_FAIL = 2;
    /**
     * Send-status codes are not ordered by the sending steps (START is 5, SUCCESS is 1, FAIL is
     * 2), so compare them only for equality, never with less-than or greater-than.
     */
    public final static int STATUS_SEND_SUCCESS = 1;
    public final static int STATUS_SEND_RECEIVERED = 3;
    public final static int STATUS_SEND_UNRECEIVERED = 4;
    public final static int STATUS_SEND_START = 5;
    /**
     * 消息推送表
     */
    //表名
    public static final String MESSAGE_PUSH_TABLE = "message_push";
    //ID
    public static final String MESSAGE_PUSH_ID = "id";
    //类型
    public static final String MESSAGE_PUSH_TYPE = "type";
    //群组ID
    public static final String MESSAGE_PUSH_GROUP_ID = "group_id";
    //归属人
    public static final String MESSAGE_BELONG_ID = "belong_id";
    //接收者MemberGuid
    public static final String MESSAGE_PUSH_TO_MEMBER_GUID = "to_member_guid";
    //发送者MemberGuid
    public static final String MESSAGE_PUSH_FROM_MEMBER_GUID = "from_member_guid";
    //发送者名字
    public static final String MESSAGE_PUSH_FROM_NAME = "from_name";
    //发送者IMID
    public static final String MESSAGE_PUSH_IMID = "imid";
    //接收时间
    public static final String MESSAGE_PUSH_RECEIVE_TIME = "receive_time";
    //新条目
    public static final int MESSAGE_PUSH_NEW_MESSAGE = 10;
    /**
     * 应用记录表
     */
    //表名
    public static final String APP_HISTORY_TABLE = "app_history";
    //ID
    public static final String APP_HISTORY_ID = "id";
    //对象ID
    public static final String APP_HISTORY_OBJECT_ID = "object_id";
    //内容
    public static final String APP_HISTORY_CONTENT = "content";
    //类型
    public static final String APP_HISTORY_TYPE = "type";
    //日期
    public static final String APP_HISTORY_DATE = "date";
    /**
     * 聊天记录
     */
    //表名
    public static final String CHAT_HISTORY_TABLE = "chat_history";
    //ID
    public static final String CHAT_HISTORY_ID = "id";
    //服务器端ID
    public static final String CHAT_HISTORY_MMS_ID = "mms_id";
    //归属人
    public static final String CHAT_HISTORY_BELONG_ID = "belong_id";
    //聊天对象ID
    public static final String CHAT_HISTORY_CHAT_OBJECT_ID = "chat_object_id";
    //消息类型
    public static final String CHAT_HISTORY_MSG_TYPE = "msgtype";
    //消息状态
    public static final String CHAT_HISTORY_MSG_STATUS = "status";
    //消息内容
    public static final String CHAT_HISTORY_MSG_CONTENT = "content";
    //消息时间
    public static final String CHAT_HISTORY_MSG_TIME = "msgtime";
    //发送者名字
    public static final String CHAT_HISTORY_FROM_NAME = "from_name";
    //发送者MemberGuid
    public static final String CHAT_HISTORY_FROM_MEMBER_GUID = "from_member_guid";
    //发送者头像
    public static final String CHAT_HISTORY_FROM_HEAD_URL = "from_head_url";
    //文件路径
    public static final String CHAT_HISTORY_FILE_PATH = "filepath";
    //对象名字
    public static final String CHAT_HISTORY_OBJECT_NAME = "object_name";
    //对象imid
    public static final String CHAT_HISTORY_OBJECT_IMID = "object_imid";
    //登录账号
    public static final String CHAT_HISTORY_LOGIN_PHONE_NO = "login_phone_no";
    //对象头像
    public static final String CHAT_HISTORY_OBJECT_PHOTO = "object_photo";
    //是否发送
    public static final String CHAT_HISTORY_IS_SEND = "issend";
    //是否群组
    public static final String CHAT_HISTORY_IS_GROUP = "isgroup";
    /**
     * 当前聊天记录表
     */
    //表名
    public static final String CHAT_HISTORY_CUR_TABLE = "chat_cur_history";
    //Id
    public static final String CCHAT_HISTORY_CUR_ID = "id";
    //归属人
    public static final String CHAT_HISTORY_CUR_BELONG_ID = "belong_id";
    //对象Id
    public static final String CHAT_HISTORY_CUR_CHAT_OBJECT_ID = "chat_object_id";
    //消息类型
    public static final String CHAT_HISTORY_CUR_MSG_TYPE = "msgtype";
    //内容
    public static final String CHAT_HISTORY_CUR_MSG_CONTENT = "content";
    //头像
    public static final String CHAT_HISTORY_CUR_PHOTO = "photo";
    //接收名字
    public static final String CHAT_HISTORY_CUR_TITLE = "title";
    //通知次数
    public static final String CHAT_HISTORY_CUR_COUNT = "count";
    //消息时间
    public static final String CHAT_HISTORY_CUR_MSG_TIME = "msgtime";
    /**
     * 公告记录表
     */
    public static final String NOTICE_HISTORY = "notice_history";
    //ID
    public static final String NOTICE_ID = "ID";
    //标题
    public static final String NOTICE_TITLE = "title";
    //类型
    public static final String NOTICE_TYPE = "type";
    //日期
    public static final String NOTICE_DATE = "date";
    //用户
    public static final String NOTICE_USER = "username";
    //数量
    public static final String NOTICE_COUNT = "count";
    /**
     * 图片
     */
    public static final String NOTICE_PHOTO = "photo";
    /**
     * 通讯录表
     */
    //表名
    public static final String CONTACT = "contact";
    //ID
    public static String CONTACT_ID = "contact_id";
    //姓名
    public static String NAME = "Name";
    //电话
    public static String TEL = "Tel";
    //imid
    public static String IMID = "IMID";
    //职务
    public static String POST = "Post";
    //关系
    public static String RELATIONSHIP = "Relationship";
    //图片
    public static String PHOTO = "Photo";
    //类型
    public static String TYPE = "Type";
    /**
     * 版本更新APk存放路径
     **/
    public static final String VERSION_UPDATE_FILE_SAVE_PATH = "youyun_teacher/update/";
    //分页 人员
    public static final int PERSON_TYPE = 2;
    /**
     * Message-type codes run from 0 to 4 with no gaps. An image has two codes, one for its
     * thumbnail and one for the full picture, so code that selects images by type needs both
     * values.
     */
    public static final int MMS_TYPE_TEXT = 0;
    public static final int MMS_TYPE_THUMBNAIL = 1;
    public static final int MMS_TYPE_BIG_IMG = 2;
    public static final int MMS_TYPE_VOICE = 3;
    public static final int MMS_TYPE_FILE = 4;

    /**
     * Written in hex but equal to 1 and 2, the same values as REQUESTCODE_UPLOADAVATAR_CAMERA and
     * REQUESTCODE_UPLOADAVATAR_LOCATION. A result handler that switches on the request code cannot
     * tell the two sets apart, so a single screen should use only one set.
     */
    public static final int REQUESTCODE_TAKE_CAMERA = 0x000001;
    public static final int REQUESTCODE_TAKE_LOCAL = 0x000002;

    /**
     * These values overlap codes in other groups: UPLOAD equals MMS_TYPE_FILE at 4, and
     * CHOOSE_CHILD equals MESSAGE_PUSH_NEW_MESSAGE at 10. Each value therefore identifies a case
     * only within its own group, not across groups.
     */
    public static final int CREATE_ALBUM = 5;
    public static final int REFRESH = 6;
    public static final int UPLOAD = 4;
    public static final int CHOOSE_CHILD = 10;
    public static final int CHOOSE_RANGE = 11;
    public static final int CHOOSE_CLZSS = 12;
    public static final int STATE_SELECT = 13;


}
