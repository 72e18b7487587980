/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: a Retrofit instance turns each
 * method into a Call whose response body is converted to a plain Object. No state is shared
 * between calls, so credentials travel with every call. Most methods take x-api-key and device-id
 * headers, and user-scoped ones also take an Authorization header. Each argument becomes a header,
 * path segment, query parameter, form field, raw RequestBody or multipart part according to its
 * annotation. A returned Call runs once, through execute or enqueue, and must be cloned before it
 * can be retried.
 */
package bst.bluelion.story.networking;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {

	//------------POST --register-1-------POST /registers
	@POST("registers")
	Call<Object> serviceRegister(@Body RequestBody body);

	//------------POST --Get SMS -1------POST /smscodes
	@POST("smscodes")
	Call<Object> serviceGetSmsCode(@Body RequestBody body);

	//------ Login --------/login
	@FormUrlEncoded
	@POST("login")
	Call<Object> serviceLogin(@Field("student_id") String student_id, @Field("password") String password);

	//--------------POST bind user ---
	@POST("api/bind/user")
	Call<Object> serviceBinding(@Header("Authorization") String auth, @Header("x-api-key") String apiKey,
								@Header("device-id") String deviceID,
								@Body RequestBody body);

	//--------------GET EVENTS
	@GET("allevents")
	Call<Object> serviceGetEvents(@Header("x-api-key") String apiKey,
								  @Header("device-id") String deviceID,
								  @Query("locale") String locale,
								  @Query("type") int type,
								  @Query("page_number") int page_number, @Query("limit") int number);

	/**
	 * The int eventId fills the path segment, and locale is added as a query parameter. For
	 * example, eventId 12 and "en" give events/12/detail?locale=en. No Authorization header is
	 * sent here.
	 */
	@GET("events/{eventId}/detail")
	Call<Object> serviceGetEventDetail(@Header("x-api-key") String apiKey,
									   @Header("device-id") String deviceID,
									   @Path("eventId") int eventId,
									   @Query("locale") String locale);

	//--------------GET POST -----Actuelle------
	@GET("posts/{postId}/detail")
	Call<Object> serviceGetPostDetail(@Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID,
									  @Path("postId") int postId,
									  @Query("locale") String locale);


	//------- STORY------------------
	@GET("stories/login/recommend")
	Call<Object> serviceGetStory(@Header("x-api-key") String apiKey,
								 @Header("device-id") String deviceID,
								 @Query("locale") String language,
								 @Query("birthday") String birthDay,
								 @Query("gender") String gender);

	//------------GET STORIES WITH STATUS------------
	@GET("stories")
	Call<Object> serviceGetStoryByStatus(@Header("x-api-key") String apiKey,
										 @Header("device-id") String deviceID,
										 @Header("userId") int userId,
										 @Query("num_record") int num_record,
										 @Query("start_record") int start_record,
										 @Query("status") String status);

	//------------GET STORIES WITH STATUS BY LOCALE------------
	@GET("stories")
	Call<Object> serviceGetStoryByStatus(@Header("x-api-key") String apiKey,
										 @Header("device-id") String deviceID,
										 @Header("userId") int userId,
										 @Query("locale") String locale,
										 @Query("status") String status);

	//------------GET SINGLE Story SERIES------------
	@GET("stories/{story}")
	Call<Object> serviceGetStorySeries(@Header("x-api-key") String apiKey,
									   @Header("device-id") String deviceId,
									   @Path("story") int storyId,
									   @Query("locale") String locale,
									   @Header("userId") int userId);

	//------------GET SINGLE Story ------------
	@GET("stories/{story}")
	Call<Object> serviceGetIndividualStory(@Header("x-api-key") String apiKey,
										   @Header("device-id") String deviceID,
										   @Header("userId") int userId,
										   @Path("story") int story,
										   @Query("locale") String locale);

	//------------Record the duration a story has played ------------ POST api/plays/{story}/stories
	@POST("api/plays/{story}/stories")
	Call<Object> serviceRecordPlayStoryDuration(@Header("Authorization") String auth,
												@Header("x-api-key") String apiKey,
												@Header("device-id") String deviceID,
												@Path("story") int storyId,
												@Query("locale") String locale,
												@Body RequestBody body);

	//------------GET Stories with type------------/stories/{type}/type
	@GET("stories/{type}/type")
	Call<Object> serviceGetStoryByType(@Header("x-api-key") String apiKey,
									   @Header("device-id") String deviceID,
									   @Header("userId") int userId,
									   @Path("type") int type,
									   @Query("locale") String locale);

	//------------GET /stories/categories-album.category-shop----------------
	@GET("stories/categories")
	Call<Object> serviceGetStoryCategory(@Header("Authorization") String auth,
										 @Header("x-api-key") String apiKey,
										 @Header("device-id") String deviceID,
										 @Header("userId") int userId,
										 @Query("type") String type,
										 @Query("age_group_id") int age_group_id,
										 @Query("is_male") int is_male,
										 @Query("is_free") int is_free,
										 @Query("customized_label_id") int label_id,
										 @Query("locale") String locale
	);

	//------------Search story------------
	@GET("stories")
	Call<Object> serviceGetSearch(@Header("Authorization") String auth,
								  @Header("x-api-key") String apiKey,
								  @Header("device-id") String deviceID,
								  @Query("locale") String locale,
								  @Query("keyword") String keyword);

	//------------GET HOME------------
	@GET("homes")
	Call<Object> serviceGetHome(@Header("Authorization") String auth,
								@Header("x-api-key") String apiKey,
								@Header("device-id") String deviceID,
								@Header("userId") int userId,
								@Query("locale") String locale);

	//------------Edit Playlist name------------------- playlist/{playlistId}
	@PUT("playlist/{playlistId}")
	Call<Object> serviceUpdatePlaylistName(@Header("x-api-key") String api,
										   @Header("device-id") String deviceId,
										   @Path("playlistId") int playlistId,
										   @Body RequestBody body);

	//------------GET MY PLAY LIST------------ api/collections
	@GET("api/collections")
	Call<Object> serviceGetMyPlayList(@Header("Authorization") String auth,
									  @Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID,
									  @Query("is_playlist") int is_playlist,
									  @Query("is_favorite") int is_favorite,
									  @Query("locale") String locale);

	//------------GET MY PLAY LIST BY TYPE------------ api/playlists/{type}
	@GET("api/playlists/{type}")
	Call<Object> serviceGetMyPlayList(@Header("Authorization") String auth,
									  @Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID,
									  @Path("type") int type,
									  @Query("locale") String locale);

	//----DELETE Story from favorite by story ID------------api/playlists/{type}/stories/{storyID}
	@DELETE("api/playlists/{type}/stories/{storyID}")
	Call<Object> serviceRemoveFavorite(@Header("Authorization") String authorization,
									   @Header("x-api-key") String apiKey,
									   @Header("device-id") String deviceID,
									   @Path("type") int type,
									   @Path("storyID") int storyID);


	//------------Remove story from playlist------------ DELETE api/playlists/{storyID}/detail
	@DELETE("api/playlists/{storyID}/detail")
	Call<Object> serviceRemoveStoryFromPL(@Header("Authorization") String auth,
										  @Header("x-api-key") String apiKey,
										  @Header("device-id") String deviceID,
										  @Path("storyID") int storyID);

	//------------Delete Playlist------------------DELETE /api/playlists/{playlistID}
	@DELETE("api/playlists/{playlist}")
	Call<Object> serviceRemovePlaylist(@Header("Authorization") String auth,
									   @Header("x-api-key") String apiKey,
									   @Header("device-id") String deviceID,
									   @Path("playlist") int iPlaylist);


	//------------ADD TO PLAYLIST------------
	@POST("/api/playlist/{story}")
	Call<Object> serviceAddStoryToPlayList(@Header("Authorization") String auth,
										   @Header("x-api-key") String apiKey,
										   @Header("device-id") String deviceID,
										   @Path("story") int story,
										   @Query("locale") String locale,
										   @Body RequestBody body);


	//------------GET DOWNLOADED COLLECTIONS------------ api/downloads
	@GET("api/downloads")
	Call<Object> serviceGetDownloadStories(@Header("Authorization") String auth,
										   @Header("x-api-key") String apiKey,
										   @Header("device-id") String deviceID,
										   @Query("locale") String locale
	);

	//------------Add stories to downloaded list------------ POST api/downloads
	@POST("api/downloads")
	Call<Object> serviceDownloadStories(@Header("Authorization") String auth,
										@Header("x-api-key") String apiKey,
										@Header("device-id") String deviceID,
										@Query("locale") String locale,
										@Body RequestBody body);


	//--------------Delete stories from downloaded list----------------//DELETE api/downloads
	@HTTP(method = "DELETE", path = "api/downloads", hasBody = true)
	Call<Object> serviceRemoveDownloadMulti(@Header("Authorization") String auth,
											@Header("x-api-key") String apiKey,
											@Header("device-id") String deviceID,
											@Body RequestBody body);

	//------------Delete stories from play history------------
	@HTTP(method = "DELETE", path = "api/play/histories", hasBody = true)
	Call<Object> serviceRemovePlayHistory(@Header("Authorization") String auth,
										  @Header("x-api-key") String apiKey,
										  @Header("device-id") String deviceID,
										  @Body RequestBody body);

	//------------Get user Subscribes
	@GET("vip/subscribes")
	Call<Object> serviceGetVipSubscribePlan(@Header("x-api-key") String apiKey,
											@Header("device-id") String deviceID,
											@Query("locale") String locale);

	//------------user subscribes update information------------ POST api/vip/{vipSubscibe}/subscribes
	@POST("api/vip/{vipSubscibe}/subscribes")
	Call<Object> serviceVIPSubscribe(@Header("Authorization") String auth,
									 @Header("x-api-key") String apiKey,
									 @Header("device-id") String deviceID,
									 @Path("vipSubscibe") int iVipSubScribe,
									 @Query("locale") String locale,
									 @Body RequestBody body);

	//------------GET Pearlets
	@GET("pearleds")
	Call<Object> serviceGetPearlet(@Header("Authorization") String auth, @Header
			("x-api-key") String apiKey, @Header("device-id") String deviceID);


	//---------- Send feed back--------- POST
	@POST("sends/mails")
	Call<Object> serviceSendFeedback(@Header("Authorization") String auth,
									 @Header("x-api-key") String apiKey,
									 @Header("device-id") String deviceID,
									 @Body RequestBody body);


	//------------POST Recharge Pearletz
	//-----------purchase pearlet with params to straight send into the API BODY-----------------------
	@POST("api/recharges/{pearletID}/pearleds")
	Call<Object> serviceRechargePearlet(@Header("Authorization") String auth,
										@Header("x-api-key") String apiKey,
										@Header("device-id") String deviceID,
										@Path("pearletID") int iPearletID,
										@Body RequestBody body,
										@Query("locale") String locale);

	//------------GET background stories ---------------------- /background-stories
	@GET("background-stories")
	Call<Object> serviceGetBGAtSeries(@Header("Authorization") String auth,
									  @Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID);


	//------------POST Enroll Drama
	@POST("api/new/enrollment")
	Call<Object> serviceEnrollDrama(@Header("Authorization") String auth,
									@Header("x-api-key") String apiKey,
									@Header("device-id") String deviceID,
									@Body RequestBody body);


	//------------GET MY DRAMA --------------/api/enrollments
	@GET("api/enrollments")
	Call<Object> serviceGetMyDrama(@Header("Authorization") String auth,
								   @Header("x-api-key") String apiKey,
								   @Header("device-id") String deviceID);


	//------------Update drama enrollment status-----PUT--------- /api/enrollment/{enrollId}
	@PUT("api/enrollment/{enrollId}")
	Call<Object> serviceUpdateDramaEnrollmentStatus(@Header("Authorization") String auth,
													@Header("x-api-key") String apiKey,
													@Header("device-id") String deviceID,
													@Path("enrollId") int enrollId,
													@Body RequestBody body
	);


	// ------------GET notification with Pagintaion /api/notification
	@GET("api/notification")
	Call<Object> serviceGetNotifications(@Header("Authorization") String auth,
										 @Header("x-api-key") String apiKey,
										 @Header("device-id") String deviceID,
										 @Query("startRecord") int startRecord,
										 @Query("numRecord") int numRecord,
										 @Query("locale") String locale);

	//------------Read or clean Notifications ------------ POST /api/notifications
	@POST("api/notifications")
	Call<Object> serviceReadOrCleanNotifications(@Header("Authorization") String auth,
												 @Header("x-api-key") String apiKey,
												 @Header("device-id") String deviceID,
												 @Body RequestBody body);

	//------------Read Notification ------------ POST /api/reads/{id}/notificateds
	@POST("api/reads/{id}/notificateds")
	Call<Object> serviceReadNotification(@Header("Authorization") String auth,
										 @Header("x-api-key") String apiKey,
										 @Header("device-id") String deviceID,
										 @Path("id") int id);

	//------------GET USER PROFILE------------GET api/profile
	@GET("api/profile")
	Call<Object> serviceGetProfile(@Header("Authorization") String auth,
								   @Header("x-api-key") String apiKey,
								   @Header("device-id") String deviceID);

	//------------REMOVE BABY------------DELETE api/babies/{baby}
	@DELETE("api/babies/{baby}")
	Call<Object> serviceRemoveBaby(@Header("Authorization") String auth,
								   @Header("x-api-key") String apiKey,
								   @Header("device-id") String deviceID,
								   @Path("baby") int babyID
	);
	//------------Upload file image------------
	@Multipart
	@POST("api/avatars/{baby}")
	Call<Object> serviceUploadFile(@Header("Authorization") String auth,
								   @Header("x-api-key") String apiKey,
								   @Header("device-id") String deviceID,
								   @Part MultipartBody.Part file,
								   @Path("baby") int babyID
	);


	//------------ADD baby------------
	@POST("api/babies")
	Call<Object> serviceAddBaby(@Header("Authorization") String auth,
								@Header("x-api-key") String apiKey,
								@Header("device-id") String deviceID,
								@Body RequestBody body);

	//------------GET babies------------
	@GET("api/babies")
	Call<Object> serviceGetBabies(@Header("Authorization") String auth,
								  @Header("x-api-key") String apiKey,
								  @Header("device-id") String deviceID);

	//------------Get all categories------------ GET /all/categories
	@GET("all/categories")
	Call<Object> servicegetAllCategories(@Header("Authorization") String auth,
										 @Header("x-api-key") String apiKey,
										 @Header("device-id") String deviceID,
										 @Query("locale") String locale);


	//------------ACTUELLE USER HISTORY------------
	@GET("api/histories")
	Call<Object> serviceGetProfileHistory(@Header("Authorization") String auth,
										  @Header("x-api-key") String apiKey,
										  @Header("device-id") String deviceID,
										  @Query("locale") String locale);


	//------------ACTUELLE USER TOP------------
	@GET("api/play/histories")
	Call<Object> serviceGetProfileTop(@Header("Authorization") String auth,
									  @Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID);

	//------------Redeem stories------------ POST api/redeem/stories
	@POST("api/redeem/stories")
	Call<Object> serviceRedeemStories(@Header("Authorization") String auth,
									  @Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID,
									  @Body RequestBody body);


	//------------GET ALL Stories  GET api/all/stories ------------
	@GET("/api/all/stories")
	Call<Object> serviceGetAllStories(@Header("Authorization") String auth,
									  @Header("x-api-key") String apiKey,
									  @Header("device-id") String deviceID,
									  @Header("userId") int userId,
									  @Query("locale") String locale);

	//------------GET ENROLL SMS------------ POST enrolls/smscodes
	@POST("enrolls/smscodes")
	Call<Object> serviceGetEnrollSmsCode(@Body RequestBody body);

	//------------GET PURCHASE HISTORY------------ GET api/purchase/history
	@GET("api/purchase/history")
	Call<Object> serviceGetPurchaseHis(@Header("Authorization") String auth,
									   @Header("x-api-key") String apiKey,
									   @Header("device-id") String deviceID,
									   @Query("locale") String locale);

	//------------GET Recharge------------GET api/transactions
	@GET("api/transactions")
	Call<Object> serviceGetRechargeHistory(@Header("Authorization") String auth,
										   @Header("x-api-key") String apiKey,
										   @Header("device-id") String deviceId,
										   @Query("locale") String locale);

	/**
	 * Same endpoint as serviceGetRechargeHistory, with three extra filters. Query parameters are
	 * appended in declaration order: timeOrder goes out as time_order, transType as trans_type, and
	 * transTime as trans_time. A null string drops its parameter, but transTime is always sent, even
	 * when it is 0. For example, ("en", "a", "b", 3) builds
	 * api/transactions?locale=en&time_order=a&trans_type=b&trans_time=3, and passing nulls for
	 * both strings with 0 still sends locale and trans_time=0.
	 */
	@GET("api/transactions")
	Call<Object> serviceGetRechargeHistoryByFilter(@Header("Authorization") String auth,
												   @Header("x-api-key") String apiKey,
												   @Header("device-id") String deviceId,
												   @Query("locale") String locale,
												   @Query("time_order") String timeOrder,
												   @Query("trans_type") String transType,
												   @Query("trans_time") int transTime);
	//------------GET Wechat prepay data------------POST wechat/unified/order
	@POST("wechat/unified/order")
	Call<Object> serviceGetWechatPrepayData(@Header("Authorization") String auth,
											@Header("x-api-key") String apiKey,
											@Header("device-id") String deviceId,
											@Body RequestBody body);

}
