import java.io.BufferedReader;
import java.io.InputStreamReader;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.serial.Serial;

/*
 Project: 
     Name: 			TPL0401_GUI
 ---------------------------------------------
 Description of Program:
     In this program, when GUI mode is first initiated, the GUI is shown. In the GUI, a person can choose TX pot A or pot B,
     and what tap, percentage (pot A only) or resistance to set the pot to. He can also view the current pot values in hex,
     binary, resistance or percentage.

 UART:
    Baud:		9600
        
 Notes:
     The LaunchPad serial port is located by running FindAppUART.exe.
 ---------------------------------------------
 */

public class TPL0401_GUI extends PApplet {

	/**
	 * 1 / 128; one wiper step as a fraction of full scale.
	 */
	final float PERCENT_STEP = 0.0078125f; // 1 / 2^7, 7-bit value must be adjusted so it counts in percentages
	/**
	 * 10000 / 128 = 78.125 ohms per wiper step.
	 */
	final float RSTEP = 78.125f; // 10k / 2^7. 7-bit value adjustment. Diff between each increment on wiper
	

	final char AFLAG = 'e'; // Flag byte for pot A data in serialEvent()
	final char BFLAG = 'B'; // Flag byte for pot B data in serialEvent()
	final char MODE_FLAG = 2;
	final char TX_A_FLAG = 'a';
	final char TX_B_FLAG = 'j';
	final char TX_RESET_FLAG = 127;

	
	boolean LaunchPadComPortFound = false; // set once the launchpad is found
	boolean percent = false;
	
	PFont font;
	
	PImage backgroundImage;
	
	boolean deciFlag = false;
	int fontX = 210;
	int fontY = 325-12;
	
	int linecount = 0;
	
	ImageButtons rect1;
	ImageButtons tapb;
	ImageButtons percentb;
	ImageButtons resistance;
	ImageButtons aselected;
	ImageButtons aunselected;
	ImageButtons bselected;
	ImageButtons bunselected;
		
	Serial LaunchPad;
	
	// Inside keypress
	float deci = 10.0f;		// divisor for the next digit after the decimal point

	int[] keyIn = new int[7];	// typed digits, -2 for a decimal point
	int keyIndex = 0;	
	
	boolean invalidinput = false; // when this is set, then ignore the input and return to normal
	boolean percentMode = false;
	boolean tapMode = false;
	boolean resistanceMode = false;
	boolean nokeypress	 = true;
	float   inputValue;	
	
	char flag = 0; 							// flag byte of the last serial packet: AFLAG or BFLAG

	char data;
	char potFlag = 'a';
	
	/* Pot data variables */
	int Adata = 0; 
	int Bdata = 0;
	
	int POTAres = 0;
	int POTBres = 0;
	
	/* Percentage variables */
	float POTAPercent = 0.0f;
	float POTBPercent = 0.0f;
	
	/* Keypress variables*/
	int wiper = 0;

	boolean first = true;
	boolean LEDmode = false;
	
	// for the tx selection.
	boolean A_selected = true; 	
	
	public void setup() {
		
		size(600, 600);
		smooth();
		
		background(0, 0, 0);
		
		backgroundImage = loadImage("background.PNG");
		 //load images
		 PImage res = loadImage("resistance.PNG");
		  PImage reshover = loadImage("resistancehover.PNG");
		  PImage resselected = loadImage("resistanceselected.PNG");
		  
		  PImage percent = loadImage("percent.PNG");
		  PImage percenthover = loadImage("percenthover.PNG");
		  PImage percentselected = loadImage("percentselected.PNG");
		  
		  PImage tap = loadImage("tap.PNG");
		  PImage taphover = loadImage("taphover.PNG");
		  PImage tapselected = loadImage("tapselected.PNG");
		  
		  PImage ga = loadImage("A.png");
		  PImage gahover = loadImage("ahover.PNG");
		  PImage gahover2 = loadImage("Ahover2.PNG");
		  PImage gaselect = loadImage("aselect.PNG");
		  
		  PImage gb = loadImage("B.PNG");
		  PImage gbhover = loadImage("Bhover.PNG");
		  PImage gbhover2 = loadImage("Bhover2.PNG");
		  PImage gbselect = loadImage("Bselect.PNG");
		  
		  // create button classes
		  resistance = new ImageButtons(240, 156, res.width, res.height, res, reshover, resselected);
		  tapb = new ImageButtons(130, 120, tap.width, tap.height, tap, taphover, tapselected);
		  
		  percentb = new ImageButtons(391, 157, percent.width, percent.height, percent, 
				                           percenthover, percentselected);
		  
		  // Each selected/unselected pair shares a position. Only one of each pair is updated and
		  // drawn, chosen by A_selected.
		  aselected = new ImageButtons(130,70,ga.width, ga.height, gaselect, gahover2, ga);
		  aunselected = new ImageButtons(130,70,ga.width, ga.height, ga, gahover, gaselect);
		  
		  bselected = new ImageButtons(350, 70, gb.width, gb.height, gbselect, gbhover2, gb);
		  bunselected = new ImageButtons(350, 70, gb.width, gb.height, gb, gbhover, gbselect);
		  
		  
	
		// try to find the launchpad on com port
		findLaunchPad();

	}
		
	public void draw() {

	if(LaunchPadComPortFound){
	
	// Sent once, on the first frame after the port opens.
	if(first)
	{
		// Makes the serial library call serialEvent() once two bytes are buffered, which is one
		// flag/data packet.
		LaunchPad.buffer(2);
		LaunchPad.write(60); // enable GUI for A/B input
		first = false;
	}
	
	// No mode button is active, so the main screen is shown. The branches below draw the input
	// screens for resistance, tap and percentage.
	if (!percentMode && !tapMode && !resistanceMode)
	{
		if(!LEDmode)
		{
			image(backgroundImage, 0, 0);
			
			textSize(16);
			fill(0);
			
			 resistance.update();
			  tapb.update();
			  if(A_selected)
			 {
			  percentb.update();
			 }

			  
			  resistance.display();
			  tapb.display();
			  if(A_selected)
				{
				  percentb.display();
				}

			  if(A_selected)
			  {
				  aselected.update();
				  bunselected.update();
				  aselected.display();
				  bunselected.display();
			  }
			 
			  else
			  {
				  aunselected.update();
				  bselected.update();
				  aunselected.display();
				  bselected.display();
				  
			  }
			  
			  	if(A_selected)
			  	{
			  		text(Integer.toString(POTAres) + ("\u2126"), 255, 193);
					text(Adata, 136, 156);
					text(binary(Adata, 8), 111, 193);	
					text("0x" + hex(Adata,2), 132, 235);
					// Percentage is shown and editable only for pot A; the percent button is
					// updated and drawn only while A is selected.
					text(nf(POTAPercent,1,2) + "%", 398,193);
			  	}
			  	else
			  	{
			  		text(Integer.toString(POTBres) + ("\u2126"), 255, 193);
					text(Bdata, 136, 156);
					text(binary(Bdata, 8), 111, 193);	
					text("0x" + hex(Bdata,2), 132, 235);
			  	}
			  	

				text("Click on a variable to change its value",90,30);
				
				if(mousePressed)
				{
					if(A_selected)
					{
						if(bunselected.pressed)
						{
							potFlag = TX_B_FLAG;
							A_selected = false;
							// The same byte 60 is sent on every pot switch, as on the first frame.
							LaunchPad.write(60);
						}
					}
					else
					{
						if(aunselected.pressed)
						{
							A_selected = true;
							potFlag = TX_A_FLAG;
							LaunchPad.write(60);
						}
					}
						
							if(percentb.pressed)
							{
								// The pot flag byte goes out when the mode is chosen. The value
								// byte follows only after Enter in keyTyped(), so the two bytes
								// always leave in that order.
								LaunchPad.write(potFlag);
								percentMode = true;
							}
							else if(tapb.pressed)
								{
									// send which pot is active (A or B)
							
									LaunchPad.write(potFlag);
									tapMode = true;
								}
							else if(resistance.pressed)
							{
								LaunchPad.write(potFlag);
								resistanceMode = true;
							}
				
				}
		}
		else
		{
			background(255);
			fill(0);
			text("Press up and down buttons to enter GUI mode",40,60);
		}
	}
		 else if(resistanceMode == true && nokeypress && !invalidinput && !LEDmode)
		{
			// Cursor blink: the line is drawn for frames 1-30 and covered for frames 31-59, and
			// the counter restarts at 60.
			linecount++;

			background(255);	
 			textSize(28);
 			text("Input Resistance Value 0-10,000" + ("\u2126") + "\nand Press Enter",40,60);
 			fill(255);
 			stroke(0);
 			rect(200, 275, 200, 50);
 			
 			if(linecount<=30)
	 			{
	 				line(fontX+2, fontY-25, fontX+2, fontY+1);
	 			}			 			
	 			stroke(255);
 			if(linecount > 30)
 			{			 			
	 			rect(fontX+2,fontY-25, 2, 26);
	 			if(linecount>=60)
		 			linecount=0;		
	 		}
	 		stroke(0);	
	 		fill(0);
			text("\u2126",403,fontY);
		}
		else if(tapMode == true && nokeypress && !invalidinput && !LEDmode)
		{ 
			linecount++;
			
			background(255);
			textSize(28);
			text("Input tap value 0 - 127\nand Press Enter",40,60);
			fill(255);
		    stroke(0);
			rect(200, 275, 200, 50);
			
			if(linecount<=30)
 			{
 				line(fontX+2, fontY-25, fontX+2, fontY+1);
 			}			 			
 			stroke(255);
			if(linecount > 30)
			{			 			
 			rect(fontX+2,fontY-25, 2, 26);
 			if(linecount>=60)
	 			linecount=0;		
 			}
 			stroke(0);	
 			fill(0);
			text("\u2126",403,fontY);
		}
		
		else if(percentMode == true &&  nokeypress && !invalidinput && !LEDmode)
		{
			linecount++;
			background(255);
			   textSize(28);
			   text("Input Percentage Value to pass\nand Press Enter",40,60);
			   fill(255);
				 stroke(0);
				 rect(200, 275, 200, 50);
				
					if(linecount<=30)
	 				{
	 					line(fontX+2, fontY-25, fontX+2, fontY+1);
	 				}			 			
	 				stroke(255);
	 			if(linecount > 30)
	 			{			 			
		 			rect(fontX+2,fontY-25, 2, 26);
		 			if(linecount>=60)
			 			linecount=0;		
		 		}
		 		stroke(0);	
		 		fill(0);
					 
			 text("%",403,fontY);
		} 
		  else if (invalidinput)
		  {		 
	 		if(keyPressed)
	 			invalidinput = false;
	 		
		  }
		  else if((percentMode || tapMode || resistanceMode) && !nokeypress)
		  {	  
		  fill(255);
			linecount++;
			if(linecount<=30)
			{
				line(fontX+2, fontY-25, fontX+2, fontY+1);
			}			 			
			stroke(255);
			if(linecount > 30)
			{			 			
				rect(fontX+2,fontY-25, 2, 26);
				if(linecount>=60)
					linecount=0;		
			}
			stroke(0);	
			fill(0);
		  	  } 
	 }
		else
			findLaunchPad();
	}
	
	public void keyTyped() {

	// Keys count only while an input screen is open and no invalid-input message is pending.
	if((percentMode || tapMode || resistanceMode) && !invalidinput && !LEDmode)
	{
		nokeypress = false;
		if(key == '\n')
		{
				// keyIn holds the typed keys as key - 48 (digits 0-9, -2 for a decimal point).
				// Build the entered number from them.
				
				inputValue = 0;	// reset the value
				// Example for "12.5": 1, then 12, then the point sets deciFlag, then 12 + 5/10 =
				// 12.5.
				for(int i = 0; i < keyIndex; i++)
				{
					if((keyIn[i] != -2) & !deciFlag) // -2 marks a decimal point
						inputValue = (inputValue * 10) + keyIn[i]; // sum it up
																 // Also, since the most sig num is in
																 // the beginning, it will be in keyIn[0].
																 // so, (0 * 10) + 1 = 1.
																 // Then (1 * 10) + 5 = 15.  and so on.
					
					else if(deciFlag) // If decPoint is set...use a different calculation
					{
						// A second decimal point sets invalidinput, so the range check after the
						// loop rejects the whole entry.
						if(keyIn[i] == -2) // if another decimal point is pressed, reset and start over
						{
							keyPressed = false;
							invalidinput = true;
							fontX = 210;
							keyIndex = 0;
							nokeypress = true;
							deciFlag = false; // reset all values
						}
						
						inputValue += (keyIn[i]/(deci));
						deci *= 10;
					}
					else
					{
						if(keyIn[i] == -2)
						{
							deciFlag = true;
							deci = 10.0f; // reset deci
						}
					}				
				}

				// Cleared so the next entry starts in the integer part; deci is reset only when
				// the next point is seen.
				deciFlag = false; // reset the flag.
				println(inputValue);
				
			float temp;
			
			if(percentMode) // for percentage mode
			{
				// check for valid
				if(inputValue > 100 || inputValue < 0 || invalidinput == true)
				{
					// draw() does not repaint while invalidinput is set, so this message stays up
					// until a key is pressed. The input mode is left set, which returns to
					// the same input screen.
					text("Invalid Input, press any key",40,200);
					// Cleared so the still-held Enter key does not make draw() drop invalidinput
					// on the next frame.
					keyPressed = false;
					invalidinput = true;
					fontX = 210;
					keyIndex = 0;
					nokeypress = true;
				}	
				else
				{
			    if(inputValue == 100) // 100 would overflow the 7-bit wiper
			    	LaunchPad.write(TX_RESET_FLAG);
			    else
			    {
			    // Scales a 0-99.99 percentage to the 7-bit wiper so that 128 would be 100%. For
			    // example, 50 gives 0.5 / 0.0078125 = 64, and 99.5 gives 127.36, which rounds to
			    // 127. From about 99.61 it rounds to 128, which is held at 127.
			    temp = (inputValue/100)/PERCENT_STEP; // find total value such that 128 = 100
			    println("temp: " + temp);
				wiper = min(round(temp), TX_RESET_FLAG);
				println(wiper);
				LaunchPad.write(PApplet.parseByte(wiper));
				}
				percentMode = false;
				tapMode = false;
				resistanceMode = false;
				nokeypress = true;
				fontX = 210;
				keyIndex = 0;
				}
			}
			else if(tapMode) // for tap... no calculation
			{
				if(inputValue > 127 || inputValue < 0 || invalidinput == true)
				{
					text("Invalid Input, press any key",40,200);
					keyPressed = false;
					invalidinput = true;
					
					fontX = 210;
					keyIndex = 0;
					nokeypress = true;
				}
				else
				{
				// A tap value is already in wiper units and is sent unchanged.
				LaunchPad.write(PApplet.parseByte(inputValue));
				percentMode = false;
				tapMode = false;
				resistanceMode = false;
				nokeypress = true;
				fontX = 210;
				keyIndex = 0;
				}
			}
			else if(resistanceMode) // for resistance calculation, convert to wiper value
			{
				if(inputValue > 10000 || inputValue < 0 || invalidinput == true)
				{
					text("Invalid Input, press any key",40,200);
					keyPressed = false;
					invalidinput = true;
					
					fontX = 210;
					keyIndex = 0;
					nokeypress = true;
				}
				else
				{
				    if(inputValue == 10000) // 10000 would overflow the 7-bit wiper
				    	LaunchPad.write(TX_RESET_FLAG);
				    else
				    {
					// Converts ohms to a wiper step. For example, 5000 / 78.125 = 64. From about
					// 9961 it rounds to 128, which is held at 127.
					wiper = min(round(inputValue/RSTEP), TX_RESET_FLAG);
					
					println(wiper);
				 
					LaunchPad.write(wiper);	
				    }
				
					resistanceMode = false;
					percentMode = false;
					tapMode = false;
					nokeypress = true;
					fontX = 210;
					keyIndex = 0;
				}
			}
		}
		else if(key == '\b') // for keyCode == BACKSPACE
		{
				fill(255);
				noStroke();
				if(keyIndex > 0)
				{
							if(keyIn[keyIndex-1] != -2) // if it's not a decimal point
							{
									// Steps back by the same widths used when typing: 15 for a
									// digit, 7 for a point.
									fontX = fontX-15; // shift the cursor back by 15
							}
							else
							{
									fontX = fontX-7; // shift the cursor back by 7
							}
							
							rect(fontX, fontY-32, 390-fontX, 40); // cover the text from the cursor up to x = 390,
														          // 40 is the hardcoded hgt of the rectangle that hides
														          // text
							keyIndex--;
				}
				
				fill(0);
		}
		else if((key < 58 && key > 47) || key == 46) // only accept nums or dec points.
		{
				// Only 7 characters fit in keyIn; further keys are ignored until backspace frees a
				// slot.
				if(keyIndex < 7)
				{
					// Maps '0'..'9' (48..57) to 0..9 and '.' (46) to -2, the decimal point marker
					// checked everywhere else.
					keyIn[keyIndex] = key -48;
					
					fill(255);
					stroke(255);
		 			rect(fontX+2,fontY-25, 2, 26);
					fill(0);
		 			stroke(0);	
		 			
					if(keyIn[keyIndex] != -2)
					{
						text(keyIn[keyIndex],fontX,fontY);
						fontX = fontX + 15; // set next textpos
					}
					else
					{
						text(".",fontX,fontY);
						fontX = fontX + 7; // set next textpos
					}
					
					keyIndex++;
				}
		}
	}
}
	
	public void serialEvent(Serial myPort) // called by the serial library when input arrives
	{
			// A packet is a flag byte followed by a data byte. With fewer than two bytes waiting,
			// nothing is read and the switch below applies the last flag and data again.
			if(myPort.available() > 1) // bytes in
			{
			 flag = myPort.readChar();		
			 println(PApplet.parseInt(flag));
			 
			 data = myPort.readChar();
			 println(PApplet.parseInt(data));
			}
			 
	switch(flag) // flag tells which pot the data byte belongs to
	{
		case AFLAG:
			Adata = PApplet.parseInt(data); 
			// Example: Adata 64 gives 70 + 5000 = 5070 shown as ohms.
			POTAres = 70 + PApplet.parseInt(Adata * RSTEP);
			// Example: Adata 64 gives 64 / 128 * 100 = 50.0%.
			POTAPercent = (Adata/128.0f)*100.0f;
			break;
		case BFLAG:
			Bdata = PApplet.parseInt(data);
			POTBres = 70 + PApplet.parseInt(Bdata * RSTEP);
			POTBPercent = (Bdata/128.0f)*100.0f;
			break;
		default:
			break;
		}
	}
	
	class Button {
		int x, y;
		int w, h;
		int basecolor, highlightcolor;
		int currentcolor;
		boolean over = false;
		boolean pressed = false;

		public void pressed() {
			// True only while the mouse is held over the button. It is recomputed each time
			// update() runs.
			if (over && mousePressed) {
				pressed = true;
			} else {
				pressed = false;
			}
		}

		/**
		 * Edges count as inside the button.
		 */
		public boolean overRect(int x, int y, int width, int height) {
			if (mouseX >= x && mouseX <= x + width && mouseY >= y
					&& mouseY <= y + height) {
				return true;
			} else {
				return false;
			}
		}
	}

	class ImageButtons extends Button {
		PImage base, roll, down, currentimage;

		ImageButtons(int ix, int iy, int w, int h, PImage ibase, PImage iroll,
				PImage idown) {
			x = ix;
			y = iy;
			this.w = w;
			this.h = h;
			base = ibase;
			roll = iroll;
			down = idown;
			currentimage = base;
		}

		/**
		 * over() must run first because pressed() reads over.
		 */
		public void update() {
			over();
			pressed();

			if (pressed) {
				currentimage = down;
			} else if (over) {
				currentimage = roll;
			} else {
				currentimage = base;
			}
		}

		public void over() {
			if (overRect(x, y, w, h)) {
				over = true;
			} else {
				over = false;
			}
		}

		public void display() {
			image(currentimage, x, y);
		}
	}
	
	public void findLaunchPad()
	{
		
		String line ="";

		
		try {
			
			// Execute command
			String command = "FindAppUART.exe";
			Process child = Runtime.getRuntime().exec(command);
			        
			        // Blocks until the helper program exits, so its whole output is available to
			        // read.
			        child.waitFor();
			        BufferedReader cin1 = new BufferedReader(new InputStreamReader(child.getInputStream()));
			        line = cin1.readLine(); // first output line names the port
			        // draw() runs the helper every frame until a port opens, so its pipes are closed each time.
			        cin1.close();
			        child.getOutputStream().close();
			        child.getErrorStream().close();
			        
			         // Only output starting with "COM" opens the port. An empty or short first
			         // line, or a port that fails to open, throws, and the catch below absorbs it.
			         // LaunchPadComPortFound then stays false, and draw() retries every frame.
			         if(line.substring(0, 3).equals("COM"))
			         {
		        		 LaunchPad = new Serial(this, line, 9600);
			        	 LaunchPadComPortFound = true;
		        		 println(line);
			         }
			         else
			         {
			        	 line = "";
			         }

			}
			
			catch(Exception e){
				
				println(e);
			}
		}
	
	    public static void main(String _args[]) {
	    	PApplet.main(new String[] { "--bgcolor=#D4D0C8", TPL0401_GUI.class.getName() });
	    }
	  	
}
