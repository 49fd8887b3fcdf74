package com.lorrolio.degrees.app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Typefaces;
import com.lorrolio.degrees.app.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareManager {
	
	/**
	 * Recommandation de l'application
	 */
	public static Bundle getFacebookRecommendationBundle(){
		//Les données à partager
		Bundle facebookBundle = new Bundle(5);
    	// Bundle capacity is only an initial size hint; more keys than that still fit. The key
    	// names are what the reading side looks up, so renaming one here breaks that side.
    	facebookBundle.putString("urlLink", NFDApp.getInstance().getString(R.string.variables_frontend_url));
    	// This uses a fixed icon picture rather than a per-level image.
    	facebookBundle.putString("urlPicture", "https://images.example/res/fb/img/icon.png");
    	facebookBundle.putString("title", NFDApp.getInstance().getString(R.string.share_recommend_facebook_title));
    	facebookBundle.putString("caption", NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption));
    	facebookBundle.putString("description", NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
    	
    	return facebookBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : VK
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getVkRecommendationBundle(){
		//Les données à partager
		Bundle vkBundle = new Bundle(2);
		vkBundle.putString("urlLink", NFDApp.getInstance().getString(R.string.variables_frontend_url));
		// The message is laid out as title, space, caption, newline, description.
		vkBundle.putString("message", NFDApp.getInstance().getString(R.string.share_recommend_facebook_title) + " " + NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption) + "\n" + NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		
		return vkBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getTwitterRecommendationBundle(){
		//Les données à partager
		Bundle twitterBundle = new Bundle(1);
    	twitterBundle.putString("text", NFDApp.getInstance().getString(R.string.share_recommand_twitter_content));
    	
    	return twitterBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Mail
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getMailRecommendationBundle(){
		//Les données à partager
		Bundle mailBundle = new Bundle(2);
		mailBundle.putString("subject",NFDApp.getInstance().getString(R.string.share_recommand_email_subject));
		// The format string takes the front-end URL as its only argument.
		mailBundle.putString("message", NFDApp.getInstance().getString(R.string.share_recommand_email_content_format,NFDApp.getInstance().getString(R.string.variables_frontend_url)));
		
		return mailBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : SMS
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getSMSRecommendationBundle(){
		//Les données à partager
		Bundle smsBundle = new Bundle(1);
    	smsBundle.putString("message", NFDApp.getInstance().getString(R.string.share_recommand_message_content_format,NFDApp.getInstance().getString(R.string.variables_frontend_url)));
    	
    	return smsBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 * @param pseudoEtoiles le pseudo d'étoiles
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getTwitterSharePseudoBundle(String pseudoEtoiles){
		//Les données à partager
		Bundle twitterBundle = new Bundle(1);
    	// The format arguments are the twitter account first, then pseudoEtoiles.
    	twitterBundle.putString("text", NFDApp.getInstance().getString(R.string.share_multiplayer_invite_twitter_content,NFDApp.getInstance().getString(R.string.variables_twitter_account),pseudoEtoiles));
    	
    	return twitterBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Instagram
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getInstagramRecommendationBundle() {
		//Les données à partager
		Bundle instagramBundle = new Bundle(1);
		
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			// The file is created only when it is missing and is then reused by every share that
			// reads recommendation.png. Later changes to createRecommendationBitmap do not reach
			// an existing file.
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		instagramBundle.putString("uriImg", Utils.getFilePath("recommendation.png"));
		
		return instagramBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Google+
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getGooglePlusRecommendationBundle() {
		//Les données à partager
		Bundle googlePlusBundle = new Bundle(2);
		
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		try {
			File tmpFile = new File(Utils.getFilePath("recommendation.png"));
			// insertImage copies the file into the shared media store and returns its content URI
			// as a string, or null if the insert fails, so uriImg can be null. Each call adds a
			// new media store entry.
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			// After a FileNotFoundException the bundle has no uriImg but still gets its title.
			e.printStackTrace();
		}
		
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_recommend_facebook_title)+" - "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		
		return googlePlusBundle;
	}
	
	public static Bundle getGooglePlusSharePseudoBundle(String pseudoEtoiles){
		Bundle googlePlusBundle = new Bundle(2);
	
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		try {
			File tmpFile = new File(Utils.getFilePath("recommendation.png"));
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_multiplayer_invite_twitter_content,NFDApp.getInstance().getString(R.string.app_name),pseudoEtoiles)+" - "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		return googlePlusBundle;
	}
	
	
	/**
	 * Création du bitmap pour la recommandation
	 */
	public static Bitmap createRecommendationBitmap() {
		Bitmap bmp = null;
		
		try{
			//le style du text a ecrire
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setColor(NFDApp.getInstance().getResources().getColor(R.color.text_on_color));
			paintText.setTextAlign(Paint.Align.CENTER);
			paintText.setTextSize(34);
			paintText.setTypeface(Typefaces.get(NFDApp.getInstance(), "fonts/Bryant Bold.otf"));
			
			// ARGB_8888 keeps full colour and alpha for the 640 x 640 image saved as
			// recommendation.png.
			bmp = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			
			
			//On dessine l'asset de pub
			Bitmap assetPub = Utils.getBitmapFromAsset("img/ov_partage_app.jpg");
			c.drawBitmap(assetPub, 0, 0, paintText);
			
			//On dessine le texte
			c.save();
			c.rotate(-45);
			// The text is drawn at a fixed size of 34, with its baseline at 101 along the rotated
			// axis and centred on x = 2. The rotation is about the origin, so the word lies
			// diagonally across the top-left corner.
			c.drawText(NFDApp.getInstance().getString(R.string.common_free), 0, NFDApp.getInstance().getString(R.string.common_free).length(), 2, 101, paintText);
			c.restore();
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		
		return bmp;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Facebook
	 * @param levelNumber Le numéro du niveau
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getFacebookLevelEndBundle(int levelNumber, int imageId, String answer) {
		//Les données à partager
		Bundle b = new Bundle(5);
		b.putString("urlLink",NFDApp.getInstance().getString(R.string.variables_frontend_url));
		// The picture name is built from the id: an id of 42 gives 42.jpg in the same image folder
		// as the icon.
		b.putString("urlPicture", "https://images.example/res/fb/img/"+imageId+".jpg");
		b.putString("title", NFDApp.getInstance().getString(R.string.share_levelfinished_facebook_title_format,levelNumber));
    	b.putString("caption", NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption));
    	b.putString("description", NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : VK
	 * @param levelNumber Le numéro du niveau
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getVkLevelEndBundle(int levelNumber, int imageId, String answer) {
		//Les données à partager
		Bundle b = new Bundle(2);
        // Only the path is stored; the file is neither checked nor written here, so
        // game_win_<id>.png must already exist. String.format uses the default locale, so whatever
        // writes these files must format the id the same way.
        b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",imageId)));
		b.putString("message", NFDApp.getInstance().getString(R.string.share_levelfinished_facebook_title_format,levelNumber)+"\n"+ NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption)+"\n"+ NFDApp.getInstance().getString(R.string.share_recommend_facebook_description)+" "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 * @param levelNumber Le numéro du niveau
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getTwitterLevelEndBundle(int levelNumber, int imageId, String answer) {
		//Les données à partager
		Bundle b = new Bundle(2);
		// The format arguments are levelNumber, then answer.
		b.putString("text", NFDApp.getInstance().getString(R.string.share_levelfinished_twitter_content_format,levelNumber,answer));
        b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",imageId)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Mail
	 * @param levelNumber Le numéro du niveau
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getMailLevelEndBundle(int levelNumber, int imageId, String answer) {
		//Les données à partager
		Bundle b = new Bundle(3);
		b.putString("subject", NFDApp.getInstance().getString(R.string.share_levelfinished_email_subject_format,levelNumber));
		// The format arguments are levelNumber, answer, then the front-end URL.
		b.putString("message",  NFDApp.getInstance().getString(R.string.share_levelfinished_email_content_format,levelNumber,answer,NFDApp.getInstance().getString(R.string.variables_frontend_url)));
		b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",imageId)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : SMS
	 * @param levelNumber Le numéro du niveau
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getSMSLevelEndBundle(int levelNumber, int imageId, String answer) {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("message",  NFDApp.getInstance().getString(R.string.share_levelfinished_message_content_format,levelNumber,answer,NFDApp.getInstance().getString(R.string.variables_frontend_url)));
        b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",imageId)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Instagram
	 * @param imageId L'id de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getInstagramLevelEndBundle(int imageId) {
		//Les données à partager
		Bundle instagramBundle = new Bundle(1);
        instagramBundle.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",imageId)));

		return instagramBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Google+
	 * @param levelNumber Le numéro du niveau
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getGooglePlusLevelBundle(int levelNumber, int imageId,String answer) {
		//Les données à partager
		Bundle googlePlusBundle = new Bundle(2);
		try {
			// Unlike the recommendation methods, this method creates no file if it is missing. A
			// missing game_win file ends in FileNotFoundException and a bundle without uriImg.
			File tmpFile = new File(Utils.getFilePath(String.format("game_win_%d.png",imageId)));
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// The title is the level title + " : " + answer + " - " + URL.
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_levelfinished_facebook_title_format,levelNumber)+" : "+answer+" - "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		
		return googlePlusBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Facebook
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getFacebookIngameBundle(int imageId,String answer) {
		//Les données à partager
		Bundle b = new Bundle(5);
		b.putString("urlLink",NFDApp.getInstance().getString(R.string.variables_frontend_url));
		// The picture name is built from the id the same way as for level end: an id of 7 gives
		// 7.jpg.
		b.putString("urlPicture", "https://images.example/res/fb/img/"+imageId+".jpg");
		b.putString("title", NFDApp.getInstance().getString(R.string.share_game_facebook_title)+" "+answer);
    	b.putString("caption", NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption));
    	b.putString("description", NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : VK
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getVkIngameBundle(int imageId,String answer) {
		//Les données à partager
		Bundle b = new Bundle(2);
        // This uses the game_help file rather than game_win, under the same rule: the path is
        // stored without checking that the file exists.
        b.putString("uriImg", Utils.getFilePath(String.format("game_help_%d.png",imageId)));
		b.putString("message", NFDApp.getInstance().getString(R.string.share_game_facebook_title)+" "+answer+"\n"+NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption)+"\n"+NFDApp.getInstance().getString(R.string.share_recommend_facebook_description)+" "+NFDApp.getInstance().getString(R.string.variables_frontend_url));
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getTwitterIngameBundle(int imageId,String answer) {
		//Les données à partager
		Bundle b = new Bundle(2);
		// The format string takes answer as its only argument.
		b.putString("text", NFDApp.getInstance().getString(R.string.share_game_twitter_content,answer));
        b.putString("uriImg", Utils.getFilePath(String.format("game_help_%d.png",imageId)));
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Instagram
	 * @param imageId L'id de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getInstagramIngameBundle(int imageId) {
		//Les données à partager
		Bundle instagramBundle = new Bundle(1);
        instagramBundle.putString("uriImg", Utils.getFilePath(String.format("game_help_%d.png",imageId)));
		return instagramBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Google+
	 * @param imageId L'id de la bonne réponse
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getGooglePlusIngameBundle(int imageId,String answer) {
		//Les données à partager
		Bundle googlePlusBundle = new Bundle(2);
		try {
			// No file is created here if it is missing. A missing game_help file ends in
			// FileNotFoundException and a bundle without uriImg.
			File tmpFile = new File(Utils.getFilePath(String.format("game_help_%d.png",imageId)));
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// answer and " - " go in as a single format argument, so the separator appears wherever
		// the format places the answer, and no URL is appended.
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_game_twitter_content,answer+" - "));

		return googlePlusBundle;
	}

	/**
	 * Création du bitmap pour l'aide en jeu
	 * @param svgHelp le PictureDrawable de l'image à afficher
	 * @return Le bitmap créé
	 */
	public static Bitmap createGameHelpShare(PictureDrawable svgHelp) {
		Bitmap bmp = null;
		// The bounds must equal the intrinsic size because the canvas scale below assumes the
		// drawable draws 1:1 from (0, 0).
		svgHelp.setBounds(0, 0 , svgHelp.getIntrinsicWidth(), svgHelp.getIntrinsicHeight());

		try{
			//le style de base
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setColor(NFDApp.getInstance().getResources().getColor(R.color.text_on_color));
			paintText.setTextAlign(Paint.Align.CENTER);
			paintText.setTypeface(Typefaces.get(NFDApp.getInstance(), "fonts/Bryant Bold.otf"));
			
			// RGB_565 has no alpha channel, so the result is opaque. The recommendation bitmap
			// uses ARGB_8888 instead.
			bmp = Bitmap.createBitmap(640, 640, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bmp);
			
			//On dessine l'asset de pub
			Bitmap assetPub = Utils.getBitmapFromAsset("img/bg_share_game.jpg");
			c.drawBitmap(assetPub, 18, 18, paintText);
			
			//On ajoute l'aide en jeu
			int svgWidth = svgHelp.getIntrinsicWidth();
			int svgHeight = svgHelp.getIntrinsicHeight();
			float availableWidth = 584;
			float availableHeight = 523;
			float rw = availableWidth / svgWidth;
			float rh = availableHeight / svgHeight;
			// Taking the smaller ratio fits the whole drawing inside 584 x 523 without distortion.
			// For a 400 x 200 drawing, rw = 1.46 and rh = 2.615, so rmin = 1.46 and it is drawn at
			// 584 x 292. A zero intrinsic side gives an infinite float ratio, so the other side
			// alone sets the scale.
			float rmin = Math.min(rw, rh);
			
			float newWidth = svgWidth * rmin;
			float newHeight = svgHeight * rmin;
			c.save();
			// This centres the scaled drawing on (320, 289). For the 584 x 292 case the origin
			// goes to (28, 143). The translate comes before the scale so these offsets stay in
			// bitmap pixels.
			c.translate(320 - newWidth/2, 271 - newHeight/2 + 18);
			c.scale(rmin, rmin);
			svgHelp.draw(c);
			c.restore();
			
			//On ajoute le cadre
			assetPub = Utils.getBitmapFromAsset("img/cadre_partage.png");
			c.drawBitmap(assetPub, 0, 0, paintText);
			
			//On ecrit le switch gratuit
			int raw_width = 110;
			int raw_height = 30;
			int text_size = 0;
			
			String tmp = NFDApp.getInstance().getString(R.string.common_free);
			Rect bounds = new Rect();
			paintText.getTextBounds(tmp, 0, tmp.length(), bounds);
			paintText.setTextSize(text_size);
			// The first bounds were measured at the paint's default size, so the loop only runs if
			// that text is within both limits. It then grows the size 1 px at a time and stops at
			// the first size whose bounds reach 110 px wide or 30 px tall, so the final size can
			// pass one limit by one step.
			while(bounds.width() < raw_width && bounds.height() < raw_height) {
				text_size += 1;
				paintText.setTextSize(text_size);
				paintText.getTextBounds(tmp, 0, tmp.length(), bounds);
			}
			
			c.save();
			// The rotation is around the canvas origin, so x = 2 with centred alignment puts the
			// label on a diagonal across the top-left corner. The save/restore pair keeps later
			// drawing unrotated.
			c.rotate(-45);
			// This centres the text in the band from 59 to 113 along the rotated axis. For a 22 px
			// tall bound, 59 + 22 + (113 - 81) / 2 = 97 is the baseline, so the glyphs span about
			// 75 to 97, centred on 86. Integer division drops any half pixel.
			int y = 59 + bounds.height() + ((113 - (59 + bounds.height())) / 2);
			c.drawText(NFDApp.getInstance().getString(R.string.common_free), 0, NFDApp.getInstance().getString(R.string.common_free).length(), 2, y, paintText);
			c.restore();
			
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		
		return bmp;
	}

	public static Bitmap createGameWinShare(PictureDrawable win) {
		Bitmap bmp = null;
		win.setBounds(0, 0 , win.getIntrinsicWidth(), win.getIntrinsicHeight());
		
		try{
			//le style de base
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setColor(NFDApp.getInstance().getResources().getColor(R.color.text_on_color));
			paintText.setTextAlign(Paint.Align.CENTER);
			paintText.setTypeface(Typefaces.get(NFDApp.getInstance(), "fonts/Bryant Bold.otf"));
			
			bmp = Bitmap.createBitmap(640, 640, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bmp);
			
			//On dessine l'asset de pub
			Bitmap assetPub = Utils.getBitmapFromAsset("img/bg_share_game.jpg");
			c.drawBitmap(assetPub, 18, 18, paintText);
			
			//On ajoute l'image gagnante
			int svgWidth = win.getIntrinsicWidth();
			int svgHeight = win.getIntrinsicHeight();
			float availableWidth = 584;
			float availableHeight = 523;
			float rw = availableWidth / svgWidth;
			float rh = availableHeight / svgHeight;
			float rmin = Math.min(rw, rh);
			
			float newWidth = svgWidth * rmin;
			float newHeight = svgHeight * rmin;
			c.save();
			// This is the same fit-and-centre as the help image: a 400 x 200 drawing is scaled by
			// 1.46 and its origin goes to (28, 143).
			c.translate(320 - newWidth/2, 271 - newHeight/2 + 18);
			c.scale(rmin, rmin);
			win.draw(c);
			c.restore();
			
			//On ajoute le cadre
			assetPub = Utils.getBitmapFromAsset("img/cadre_partage_win.png");
			c.drawBitmap(assetPub, 0, 0, paintText);
			
			//On ecrit le switch gratuit
			int raw_width = 110;
			int raw_height = 30;
			int text_size = 0;
			
			String tmp = NFDApp.getInstance().getString(R.string.common_free);
			Rect bounds = new Rect();
			paintText.getTextBounds(tmp, 0, tmp.length(), bounds);
			paintText.setTextSize(text_size);
			while(bounds.width() < raw_width && bounds.height() < raw_height) {
				text_size += 1;
				paintText.setTextSize(text_size);
				paintText.getTextBounds(tmp, 0, tmp.length(), bounds);
			}
			
			c.save();
			c.rotate(-45);
			// This uses the same centring as the help image: with a 22 px tall bound the baseline
			// is 97, centred on 86 in the 59 to 113 band.
			int y = 59 + bounds.height() + ((113 - (59 + bounds.height())) / 2);
			c.drawText(NFDApp.getInstance().getString(R.string.common_free), 0, NFDApp.getInstance().getString(R.string.common_free).length(), 2, y, paintText);
			c.restore();
			
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		
		return bmp;
	}
	
	/**
	 * Méthode permettant de generer une image à partir d'une image svg afin de la partager
	 * @param drawable L'image à ajouter
	 * @param levelNum Le numéro du niveau à afficher
	 * @param text Le texte à ajouter
	 * @param widthImg La largeur de l'image
	 * @param heightImg La hauteur de l'image
	 * @return L'image créée avec une couleur bleu derrière
	 */
	public static Bitmap createResultChallengeSoloImg(PictureDrawable drawable, int levelNum, String text, int widthImg, int heightImg) {
		drawable.setBounds(0, 0 , drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		
		Bitmap imgFinal = null;
		try{
			//le style de base
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setTextAlign(Paint.Align.CENTER);
			paintText.setTypeface(Typefaces.get(NFDApp.getInstance(), "fonts/Bryant Bold.otf"));
			
			MyLog.d("IMG_RESULT", "width : "+widthImg+" - height : "+heightImg);
			

			// widthImg and heightImg must be positive. createBitmap throws
			// IllegalArgumentException for zero or negative sizes, and that exception is not
			// caught below.
			imgFinal = Bitmap.createBitmap(widthImg, heightImg, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(imgFinal);
			
			//On dessine le fond
			Rect rectB = new Rect(0, 0, widthImg, heightImg);
			paintText.setColor(NFDApp.getInstance().getResources().getColor(R.color.text_on_color));
			c.drawRect(rectB, paintText);
			
			// The blue rectangle is inset by margin_2 on every side, so the first rectangle shows
			// as a border margin_2 pixels wide around the blue fill.
			Rect rectF = new Rect((int)NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2), (int)NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2), widthImg-(int)NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2), heightImg-(int)NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2));
			paintText.setColor(NFDApp.getInstance().getResources().getColor(R.color.primary_blue));
			c.drawRect(rectF, paintText);

			paintText.setColor(NFDApp.getInstance().getResources().getColor(R.color.text_on_color));
			// Vertical lines start at step/2 - heightImg and advance one step at a time; lines
			// left of 0 fall off the canvas. With heightImg 400 and a 40 px step they fall at 20,
			// 60, 100 and so on. The step is cast to int and must be at least 1 px, or this loop
			// never ends.
			int widthTmp = -heightImg+(int)NFDApp.getInstance().getResources().getDimension(R.dimen.width_grid_background_game)/2;
			while(widthTmp < widthImg) {
				c.drawLine(widthTmp, 0, widthTmp, heightImg, paintText);
				widthTmp += (int)NFDApp.getInstance().getResources().getDimension(R.dimen.width_grid_background_game);
			}
			// Horizontal lines use the same step but start from the width. With widthImg 300 and a
			// 40 px step they fall at 0, 40, 80 and so on. The same at-least-1 px rule applies to
			// the step.
			int heightTmp = -widthImg+(int)NFDApp.getInstance().getResources().getDimension(R.dimen.width_grid_background_game)/2;
			while(heightTmp < heightImg) {
				c.drawLine(0, heightTmp, widthImg, heightTmp, paintText);
				heightTmp += (int)NFDApp.getInstance().getResources().getDimension(R.dimen.width_grid_background_game);
			}
			
			//on rajoute la loupe au dessus
			Bitmap loupe = BitmapFactory.decodeResource(NFDApp.getInstance().getResources(), R.drawable.ic_loupe_blanche);
			// The loupe sits margin_7 in from the right edge and margin_7 - margin_2 down from the
			// top. A bitmap draw takes its colours from the bitmap, not from the paint colour.
			c.drawBitmap(loupe, widthImg-loupe.getWidth()-NFDApp.getInstance().getResources().getDimension(R.dimen.margin_7), NFDApp.getInstance().getResources().getDimension(R.dimen.margin_7)-NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2), paintText);
			
			int widthAvailable = (int)(widthImg*0.75);
			// This is the height left below the loupe row: heightImg minus loupe height, margin_7,
			// margin_4 and margin_2. bmpLevel is drawn at loupe height + margin_7 + margin_4, so
			// its bottom lands margin_2 above the image bottom, inside the border. The value must
			// stay positive or the createBitmap below throws.
			int heightAvailable = (int)(heightImg-(loupe.getHeight()+NFDApp.getInstance().getResources().getDimension(R.dimen.margin_7)+NFDApp.getInstance().getResources().getDimension(R.dimen.margin_4)+NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2)));
			//On ajoute l'image au center du rectangle
			Bitmap bmpLevel = Bitmap.createBitmap(widthImg, heightAvailable, Bitmap.Config.ARGB_4444);
			Canvas cLevel = new Canvas(bmpLevel);
			
			int svgWidth = drawable.getIntrinsicWidth();
			
			float availableWidth = widthAvailable;
			float rw = availableWidth / svgWidth;
			// Only the width constrains the scale. A drawing taller than heightAvailable after
			// scaling is cut off at the edge of bmpLevel. For widthImg 800, widthAvailable is 600;
			// a 300 px wide drawing gets scale 2 and is offset to x = 400 - 300 = 100.
			float rmin = rw;
			
			float newWidth = svgWidth * rmin;
			cLevel.save();
			cLevel.translate(widthImg/2 - newWidth/2, 0);
			cLevel.scale(rmin, rmin);
			drawable.draw(cLevel);
			cLevel.restore();
			
			// The vertical offset mirrors the height deduction above: the layer starts right below
			// the loupe row plus margin_4.
			c.drawBitmap(bmpLevel, 0 + 0, loupe.getHeight() + NFDApp.getInstance().getResources().getDimension(R.dimen.margin_7) + NFDApp.getInstance().getResources().getDimension(R.dimen.margin_4), paintText);
			FrameLayout viewLbl = new FrameLayout(NFDApp.getInstance());
			
			TitleZoneSvgView lbl = new TitleZoneSvgView(NFDApp.getInstance());
			lbl.setmGameMode(GameManager.GameMode.MODE_CHALLENGE_SOLO);
			lbl.setBackgroundResource(R.drawable.bg_zone_svg);
			lbl.setLevelsParam(levelNum, 0);

			// common_lbl_quote is a format string that takes text as its only argument.
			lbl.setText(NFDApp.getInstance().getString(R.string.common_lbl_quote, text));
			
			lbl.setMaxLines(1);
			// The unit is COMPLEX_UNIT_PX because getDimension already returns pixels; any other
			// unit would scale the value a second time.
			lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, NFDApp.getInstance().getResources().getDimension(R.dimen.font_size_9));
			lbl.setGravity(Gravity.CENTER);
			// With one line and end ellipsizing, a label wider than half the image is cut off with
			// an ellipsis.
			lbl.setMaxWidth((int)(widthImg*0.5));
			lbl.setEllipsize(TextUtils.TruncateAt.END);
			
			viewLbl.addView(lbl);
			int widthSpec = c.getWidth();
			int heightSpec = c.getHeight();
			// The view is never attached to a window, so measure and layout are run by hand;
			// without them lbl.getWidth() is 0 and nothing is drawn. The raw canvas sizes are
			// passed as measure specs. Their mode bits are zero, which MeasureSpec reads as
			// UNSPECIFIED with those sizes.
			viewLbl.measure(widthSpec, heightSpec);
			viewLbl.layout(0, 0, c.getWidth(), c.getHeight());
			
			c.save();
			// lbl.getWidth() is only valid after the layout above. The label is centred
			// horizontally and placed at the same height as the loupe, margin_7 - margin_2 from
			// the top.
			c.translate(widthImg/2 - lbl.getWidth()/2, NFDApp.getInstance().getResources().getDimension(R.dimen.margin_7) - NFDApp.getInstance().getResources().getDimension(R.dimen.margin_2));
			viewLbl.draw(c);
			c.restore();
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		
		return imgFinal;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Facebook
	 */
	public static Bundle getFacebookEndSoloBundle() {
		//Les données à partager
		Bundle b = new Bundle(5);
		b.putString("urlLink", NFDApp.getInstance().getString(R.string.variables_frontend_url));
		b.putString("urlPicture", "https://images.example/res/fb/img/icon.png");
		b.putString("title", NFDApp.getInstance().getString(R.string.share_solofinished_facebook_title));
		b.putString("caption", NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption));
    	b.putString("description", NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : VK
	 */
	public static Bundle getVkIngameBundle() {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("urlLink",NFDApp.getInstance().getString(R.string.variables_frontend_url));
		b.putString("message", NFDApp.getInstance().getString(R.string.share_solofinished_facebook_title)+"\n"+NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption)+"\n"+NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 */
	public static Bundle getTwitterEndSoloBundle() {
		//Les données à partager
		Bundle b = new Bundle(1);
		b.putString("text", NFDApp.getInstance().getString(R.string.share_solofinished_twitter_content));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Mail
	 */
	public static Bundle getMailEndSoloBundle() {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("subject", NFDApp.getInstance().getString(R.string.share_solofinished_email_subject));
		b.putString("message",  NFDApp.getInstance().getString(R.string.share_solofinished_email_content_format,NFDApp.getInstance().getString(R.string.variables_frontend_url)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : SMS
	 */
	public static Bundle getSMSEndSoloBundle() {
		//Les données à partager
		Bundle b = new Bundle(1);
		b.putString("message",  NFDApp.getInstance().getString(R.string.share_solofinished_message_content_format,NFDApp.getInstance().getString(R.string.variables_frontend_url)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Instagram
	 */
	public static Bundle getInstagramEndSoloBundle() {
		//Les données à partager
		Bundle instagramBundle = new Bundle(1);
		
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		instagramBundle.putString("uriImg", Utils.getFilePath("recommendation.png"));
		
		return instagramBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Google+
	 */
	public static Bundle getGooglePlusEndSoloBundle() {
		//Les données à partager
		Bundle googlePlusBundle = new Bundle(2);

		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		try {
			File tmpFile = new File(Utils.getFilePath("recommendation.png"));
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_solofinished_facebook_title)+" - "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		return googlePlusBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Facebook
	 * @param teamA Le nom de l'équipe a afficher
	 * @param scoreA Le score de l'équipe A
	 * @param scoreB Le score de l'équipe B
	 * 
	 */
	public static Bundle getFacebookWinMultiBundle(String teamA, int scoreA, int scoreB) {
		//Les données à partager
		Bundle b = new Bundle(5);
		b.putString("urlLink", NFDApp.getInstance().getString(R.string.variables_frontend_url));
		b.putString("urlPicture", "https://images.example/res/fb/img/icon.png");
		// The format arguments are teamA, scoreA and scoreB, in that order.
		b.putString("title", NFDApp.getInstance().getString(R.string.share_match_scores_facebook_title, teamA, scoreA, scoreB));
		b.putString("caption", NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption));
    	b.putString("description", NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : VK
	 * @param teamA Le nom de l'équipe a afficher
	 * @param scoreA Le score de l'équipe A
	 * @param scoreB Le score de l'équipe B
	 * 
	 */
	public static Bundle getVkWinMultiBundle(String teamA, int scoreA, int scoreB) {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("urlLink", NFDApp.getInstance().getString(R.string.variables_frontend_url));
		b.putString("message", NFDApp.getInstance().getString(R.string.share_match_scores_facebook_title, teamA, scoreA, scoreB));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 * @param teamA Le nom de l'équipe a afficher
	 * @param scoreA Le score de l'équipe A
	 * @param scoreB Le score de l'équipe B
	 * 
	 */
	public static Bundle getTwitterWinMultiBundle(String teamA, int scoreA, int scoreB) {
		//Les données à partager
		Bundle b = new Bundle(1);
		// The fourth format argument is the front-end URL, after the team and both scores.
		b.putString("text", NFDApp.getInstance().getString(R.string.share_match_scores_twitter_content, teamA, scoreA, scoreB, NFDApp.getInstance().getString(R.string.variables_frontend_url)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Mail
	 * @param teamA Le nom de l'équipe a afficher
	 * @param scoreA Le score de l'équipe A
	 * @param scoreB Le score de l'équipe B
	 * 
	 */
	public static Bundle getMailWinMultiBundle(String teamA, int scoreA, int scoreB) {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("subject", NFDApp.getInstance().getString(R.string.share_recommand_email_subject));
		b.putString("message", NFDApp.getInstance().getString(R.string.share_match_scores_facebook_title, teamA, scoreA, scoreB));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : SMS
	 * @param teamA Le nom de l'équipe a afficher
	 * @param scoreA Le score de l'équipe A
	 * @param scoreB Le score de l'équipe B
	 * 
	 */
	public static Bundle getSMSWinMultiBundle(String teamA, int scoreA, int scoreB) {
		//Les données à partager
		Bundle b = new Bundle(1);
		b.putString("message", NFDApp.getInstance().getString(R.string.share_match_scores_twitter_content, teamA, scoreA, scoreB, NFDApp.getInstance().getString(R.string.variables_frontend_url)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Instagram
	 */
	public static Bundle getInstagramWinMultiBundle() {
		//Les données à partager
		Bundle instagramBundle = new Bundle(1);
		
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		instagramBundle.putString("uriImg", Utils.getFilePath("recommendation.png"));
		
		return instagramBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Google+
	 */
	public static Bundle getGooglePlusWinMultiBundle(String teamA, int scoreA, int scoreB) {
		//Les données à partager
		Bundle googlePlusBundle = new Bundle(2);

		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		try {
			File tmpFile = new File(Utils.getFilePath("recommendation.png"));
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_match_scores_facebook_title, teamA, scoreA, scoreB)+" - "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		return googlePlusBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Facebook
	 * @param teamA Le nom de l'équipe a afficher
	 * @param answer string de la bonne réponse
	 * @param pictureId id de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getFacebookDetailsMultiBundle(String teamA, String answer, int pictureId) {
		//Les données à partager
		Bundle b = new Bundle(5);
		b.putString("urlLink",NFDApp.getInstance().getString(R.string.variables_frontend_url));
		b.putString("urlPicture", "https://images.example/res/fb/img/"+pictureId+".jpg");
		// The format arguments are answer first, then teamA.
		b.putString("title", NFDApp.getInstance().getString(R.string.share_match_facebook_title,answer,teamA));
		b.putString("caption", NFDApp.getInstance().getString(R.string.share_recommend_facebook_caption));
    	b.putString("description", NFDApp.getInstance().getString(R.string.share_recommend_facebook_description));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : VK
	 * @param teamA Le nom de l'équipe a afficher
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getVkDetailsMultiBundle(String teamA, String answer) {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("urlLink", NFDApp.getInstance().getString(R.string.variables_frontend_url));
		b.putString("message", NFDApp.getInstance().getString(R.string.share_match_facebook_title,answer,teamA));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Twitter
	 * @param teamA Le nom de l'équipe a afficher
	 * @param answer string de la bonne réponse
	 * @param pictureId id de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getTwitterDetailsMultiBundle(String teamA, String answer, int pictureId) {
		//Les données à partager
		Bundle b = new Bundle(2);
		// This uses the same game_win file as the level-end shares, keyed by pictureId and stored
		// as a path without checking that it exists.
		b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",pictureId)));
		b.putString("text", NFDApp.getInstance().getString(R.string.share_match_twitter_content,answer,teamA));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Mail
	 * @param teamA Le nom de l'équipe a afficher
	 * @param answer string de la bonne réponse
	 * @param pictureId id de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getMailDetailsMultiBundle(String teamA, String answer, int pictureId) {
		//Les données à partager
		Bundle b = new Bundle(2);
		b.putString("subject", NFDApp.getInstance().getString(R.string.share_recommand_email_subject));
		b.putString("message",  NFDApp.getInstance().getString(R.string.share_match_facebook_title,answer,teamA));
		b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",pictureId)));
		
		return b;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : SMS
	 * @param teamA Le nom de l'équipe a afficher
	 * @param answer string de la bonne réponse
	 * @param pictureId id de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getSMSDetailsMultiBundle(String teamA, String answer, int pictureId) {
		//Les données à partager
		Bundle b = new Bundle(1);
		b.putString("message",  NFDApp.getInstance().getString(R.string.share_match_facebook_title,answer,teamA));
        b.putString("uriImg", Utils.getFilePath(String.format("game_win_%d.png",pictureId)));
		
		return b;
	}
	
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Instagram
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getInstagramDetailsMultiBundle() {
		//Les données à partager
		Bundle instagramBundle = new Bundle(1);
		
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		instagramBundle.putString("uriImg", Utils.getFilePath("recommendation.png"));
		
		return instagramBundle;
	}
	
	/**
	 * Récupère les bundle lié au réseaux social suivant : Google+
	 * @param teamA Le nom de l'équipe a afficher
	 * @param answer string de la bonne réponse
	 * @return le bundle contenant les informations liées au partage
	 */
	public static Bundle getGooglePlusDetailsMultiBundle(String teamA, String answer) {
		//Les données à partager
		Bundle googlePlusBundle = new Bundle(2);
		
		//Si l'image n'existe pas, on la crée
		if(!new File(Utils.getFilePath("recommendation.png")).exists()){
			Utils.saveBitmap("recommendation.png",createRecommendationBitmap());
		}
		
		try {
			File tmpFile = new File(Utils.getFilePath("recommendation.png"));
			// insertImage returns null if the insert fails, and each call adds another media store
			// entry.
			String uriImg = MediaStore.Images.Media.insertImage(NFDApp.getInstance().getContentResolver(), tmpFile.getAbsolutePath(), null, null);
			googlePlusBundle.putString("uriImg", uriImg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		googlePlusBundle.putString("title", NFDApp.getInstance().getString(R.string.share_match_facebook_title, answer, teamA)+" - "+NFDApp.getInstance().getString(R.string.variables_frontend_url));

		return googlePlusBundle;
	}


}
