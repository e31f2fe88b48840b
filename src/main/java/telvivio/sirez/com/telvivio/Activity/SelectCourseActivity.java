package telvivio.sirez.com.telvivio.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import telvivio.sirez.com.telvivio.AsycTask.CourseListAsync;
import telvivio.sirez.com.telvivio.AsycTask.WordListAsync;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Model.CourseModel;
import telvivio.sirez.com.telvivio.R;
import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.AppPrefs;

/*
    Lists the courses from the server; the one the user picks becomes the active course, its
    words are loaded and the main screen opens.
 */
public class SelectCourseActivity extends BaseActivity implements
        CourseListAsync.CourseListFinishedListener, WordListAsync.WordListFinishedListener {

    private static final String TAG = "SelectCourseActivity";
    private Context context;
    private ArrayList<CourseModel> courseModels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course);
        context = this;
        AppPrefs.setisTutorialComplete(context, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Select your course");

        ListView courseList = findViewById(R.id.courseList);
        adapter = new ArrayAdapter<>(context, R.layout.textview, new ArrayList<String>());
        courseList.setAdapter(adapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCourse(courseModels.get(position));
            }
        });
        callGetCourseApi();
    }

    public void callGetCourseApi() {
        new CourseListAsync(context, this).execute();
    }

    @Override
    public void onCourseListFinished(String message, String response) {
        AppLogger.LogE(TAG, "onCourseListFinished: " + response);
        hideLayoutProgressBar();
        try {
            JSONObject main = new JSONObject(response);
            if (main.getInt("code") != 200) {
                showTryAgain(message);
                return;
            }
            ArrayList<ContentValues> courseList = new ArrayList<>();
            courseModels.clear();
            adapter.clear();
            JSONArray courses = main.getJSONArray("courselist");
            for (int i = 0; i < courses.length(); i++) {
                JSONObject course = courses.getJSONObject(i);
                CourseModel courseModel = new CourseModel();
                courseModel.setId(course.getInt("id"));
                courseModel.setName(course.getString("name"));
                courseModel.setIspaid(course.optInt("ispaid"));
                courseModel.setStatus(course.optInt("status"));
                courseModel.setOfflinePrice(course.optString("offlinePrice"));
                courseModel.setOnlinePrice(course.optString("onlinePrice"));
                courseModel.setCourseIcon(course.optString("courseicon"));

                ContentValues cv = new ContentValues();
                cv.put("id", courseModel.getId());
                cv.put("name", courseModel.getName());
                cv.put("ispaid", courseModel.getIspaid());
                cv.put("status", courseModel.getStatus());
                cv.put("offlinePrice", courseModel.getOfflinePrice());
                cv.put("onlinePrice", courseModel.getOnlinePrice());
                cv.put("courseicon", courseModel.getCourseIcon());
                courseList.add(cv);
                courseModels.add(courseModel);
                adapter.add(courseModel.getName());
            }
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().updateList("course", courseList);
            DbManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            showTryAgain("Please check internet connection!!");
        }
    }

    private void showTryAgain(String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callGetCourseApi();
                        dialog.dismiss();
                    }
                }).show();
    }

    /*
        Makes the course the active one and loads its words. The word table holds one course's
        words, so those of another course are dropped first.
     */
    private void selectCourse(CourseModel courseModel) {
        DbManager.getInstance().openDatabase();
        if (courseModel.getId() != AppPrefs.getActiveCourseId(context)) {
            DbManager.getInstance().resetCustomDb();
        }
        DbManager.getInstance().setActive(courseModel.getId(), 1);
        DbManager.getInstance().closeDatabase();
        AppPrefs.setActiveCourseId(context, courseModel.getId());
        AppPrefs.setCourseName(context, courseModel.getName());
        AppPrefs.setSubcriptionPrice(context, courseModel.getOnlinePrice());
        AppPrefs.setSelectedCourse(context, true);
        showLayoutProgressBar();
        new WordListAsync(context, courseModel.getId(), this).execute();
    }

    @Override
    public void onWordListFinished(int value) {
        AppLogger.LogE(TAG, "onWordListFinished: " + value);
        // On a failure the task has told the user and unset the selected course: the list stays.
        if (value == 0) {
            startActivityWithAnimation(new Intent(context, TelviVioActivity.class));
            finish();
        }
    }
}
