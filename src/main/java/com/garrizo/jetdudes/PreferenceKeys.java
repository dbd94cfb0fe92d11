/*
 * Holds string key constants, each equal to its own name. They cover scores, stage counts and best
 * scores for easy, normal and hard, unlocked characters, bronze, silver and gold cups for
 * distance, stars and kills, and the sound and music switches.
 */
package com.garrizo.jetdudes;

public interface PreferenceKeys {

    String Scores0 = "Scores0";
    String Scores1 = "Scores1";
    String Scores2 = "Scores2";
    
    String NumStagesEasy = "NumStagesEasy";
    String NumStagesNormal = "NumStagesNormal";
    String NumStagesHard = "NumStagesHard";
    
    String BestScoreEasy = "BestScoreEasy";
    String BestScoreNormal = "BestScoreNormal";
    String BestScoreHard = "BestScoreHard";
    
    String NumCharactersUnlocked = "NumCharactersUnlocked";
    
    String DistanceBronzeCup = "DistanceBronzeCup";
    String DistanceSilverCup = "DistanceSilverCup";
    String DistanceGoldCup = "DistanceGoldCup";
    
    String StarsBronzeCup = "StarsBronzeCup";
    String StarsSilverCup = "StarsSilverCup";
    String StarsGoldCup = "StarsGoldCup";
    
    String KillsBronzeCup = "KillsBronzeCup";
    String KillsSilverCup = "KillsSilverCup";
    String KillsGoldCup = "KillsGoldCup";

    String PlaySound = "PlaySound";
    String PlayMusic = "PlayMusic";

}
