/*
 * Stand-in for the game's native library (libjetdudes), which is not in this repository. It is
 * plain: it draws nothing and plays no game. It keeps the game record, answers touches in the
 * 960x640 game space with menu sounds and the online-score requests of the two top corners, and
 * asks for the stage music once initialised. Only the native methods that the Java code calls
 * are here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define JETDUDES(name) JNICALL Java_com_garrizo_jetdudes_JetDudes_##name
#define RENDERER(name) JNICALL Java_com_garrizo_jetdudes_JetDudesViewRenderer_##name

#define EMPTY_SCORES "0,0,0,0,0,0,0,0,0,0"
#define CORNER 160
#define GAME_W 960
#define SOUND_MENU_MOVE 0
#define SOUND_MENU_FORWARD 1
#define MUSIC_STAGE 1

static struct {
    jboolean PlaySound, PlayMusic;
    jint NumStagesEasy, NumStagesNormal, NumStagesHard;
    jint BestScoreEasy, BestScoreNormal, BestScoreHard;
    jboolean DistanceBronzeCup, DistanceSilverCup, DistanceGoldCup;
    jboolean StarsBronzeCup, StarsSilverCup, StarsGoldCup;
    jboolean KillsBronzeCup, KillsSilverCup, KillsGoldCup;
    jint NumCharactersUnlocked;
} record;
static char *scores[3];
static char *apk_file, *path;
static jboolean game_center_available, paused, hires, initialised;
static jboolean show_achievements, show_leaderboards;
static float game_clock;

/* Sounds asked for since the last frame, handed out one a call. */
static int sounds[16];
static int sound_head, sound_count;

static void ask_sound(int idx) {
    if (!record.PlaySound || sound_count == 16)
        return;
    sounds[(sound_head + sound_count++) % 16] = idx;
}

static void keep_string(JNIEnv *env, jstring value, char **into) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    free(*into);
    *into = strdup(chars ? chars : "");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* The record starts from the defaults that readRecord gives a fresh install. */
JNIEXPORT void JETDUDES(LibOpen)(JNIEnv *env, jobject self) {
    int i;
    memset(&record, 0, sizeof record);
    record.PlaySound = record.PlayMusic = JNI_TRUE;
    record.NumStagesEasy = record.NumStagesNormal = record.NumStagesHard = 1;
    for (i = 0; i < 3; i++) {
        free(scores[i]);
        scores[i] = strdup(EMPTY_SCORES);
    }
    paused = initialised = show_achievements = show_leaderboards = JNI_FALSE;
    sound_head = sound_count = 0;
    game_clock = 0;
}

JNIEXPORT void JETDUDES(LibClose)(JNIEnv *env, jobject self) {
    initialised = JNI_FALSE;
}

JNIEXPORT void JETDUDES(LibSetPath)(JNIEnv *env, jobject self, jstring value) {
    keep_string(env, value, &path);
}

JNIEXPORT void JETDUDES(LibSetApkFile)(JNIEnv *env, jobject self, jstring value) {
    keep_string(env, value, &apk_file);
}

JNIEXPORT void JETDUDES(LibSetGameCenterAvailable)(JNIEnv *env, jobject self, jboolean value) {
    game_center_available = value;
}

JNIEXPORT void JETDUDES(LibSetPause)(JNIEnv *env, jobject self) {
    paused = JNI_TRUE;
}

#define FIELD(type, name) \
    JNIEXPORT void JETDUDES(LibSet##name)(JNIEnv *env, jobject self, type value) { \
        record.name = value; \
    } \
    JNIEXPORT type JETDUDES(LibGet##name)(JNIEnv *env, jobject self) { \
        return record.name; \
    }

FIELD(jboolean, PlaySound)
FIELD(jboolean, PlayMusic)
FIELD(jint, NumStagesEasy)
FIELD(jint, NumStagesNormal)
FIELD(jint, NumStagesHard)
FIELD(jint, BestScoreEasy)
FIELD(jint, BestScoreNormal)
FIELD(jint, BestScoreHard)
FIELD(jboolean, DistanceBronzeCup)
FIELD(jboolean, DistanceSilverCup)
FIELD(jboolean, DistanceGoldCup)
FIELD(jboolean, StarsBronzeCup)
FIELD(jboolean, StarsSilverCup)
FIELD(jboolean, StarsGoldCup)
FIELD(jboolean, KillsBronzeCup)
FIELD(jboolean, KillsSilverCup)
FIELD(jboolean, KillsGoldCup)
FIELD(jint, NumCharactersUnlocked)

#define SCORES(n) \
    JNIEXPORT void JETDUDES(LibSetScores##n)(JNIEnv *env, jobject self, jstring value) { \
        keep_string(env, value, &scores[n]); \
    } \
    JNIEXPORT jstring JETDUDES(LibGetScores##n)(JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, scores[n] ? scores[n] : EMPTY_SCORES); \
    }

SCORES(0)
SCORES(1)
SCORES(2)

/* No game is played, so no bonus is ever earned. */
#define BONUS(name) \
    JNIEXPORT jboolean JETDUDES(LibGet##name)(JNIEnv *env, jobject self) { \
        return JNI_FALSE; \
    }

BONUS(MissileBonus)
BONUS(HealthBonus)
BONUS(ShieldBonus)
BONUS(StarBonus)
BONUS(RobotsBonus)

JNIEXPORT void RENDERER(LibSetHires)(JNIEnv *env, jobject self, jboolean value) {
    hires = value;
}

JNIEXPORT void RENDERER(LibInit)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat w, jfloat h) {
    initialised = JNI_TRUE;
}

JNIEXPORT void RENDERER(LibUpdate)(JNIEnv *env, jobject self, jfloat delta) {
    game_clock += delta;
}

JNIEXPORT void RENDERER(LibTouchBegin)(JNIEnv *env, jobject self, jint id, jint x, jint y, jint z) {
    ask_sound(SOUND_MENU_MOVE);
}

JNIEXPORT void RENDERER(LibTouchMoved)(JNIEnv *env, jobject self, jint id, jint x, jint y, jint z) {
}

JNIEXPORT void RENDERER(LibTouchEnd)(JNIEnv *env, jobject self, jint id, jint x, jint y, jint z) {
    ask_sound(SOUND_MENU_FORWARD);
    if (y < CORNER && x < CORNER)
        show_achievements = JNI_TRUE;
    else if (y < CORNER && x >= GAME_W - CORNER)
        show_leaderboards = JNI_TRUE;
}

JNIEXPORT jint RENDERER(LibGetSoundIdx)(JNIEnv *env, jobject self) {
    int idx;
    if (sound_count == 0)
        return -1;
    idx = sounds[sound_head];
    sound_head = (sound_head + 1) % 16;
    sound_count--;
    return idx;
}

JNIEXPORT jint RENDERER(LibGetMusicIdx)(JNIEnv *env, jobject self) {
    if (!initialised)
        return -1;
    return record.PlayMusic ? MUSIC_STAGE : 0;
}

JNIEXPORT jboolean RENDERER(LibGetShowAchievements)(JNIEnv *env, jobject self) {
    jboolean asked = show_achievements;
    show_achievements = JNI_FALSE;
    return asked;
}

JNIEXPORT jboolean RENDERER(LibGetShowLeaderboards)(JNIEnv *env, jobject self) {
    jboolean asked = show_leaderboards;
    show_leaderboards = JNI_FALSE;
    return asked;
}
