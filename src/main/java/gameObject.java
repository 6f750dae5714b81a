/*
 * Static helper set for a MIDP game. It keeps the frame counter and its blink flags, and lazily
 * loads and caches PNG images by index. It reads length-prefixed arrays, strings and lookup tables
 * from packaged binary resources, and rebuilds indexed PNGs in memory with a chosen palette. It
 * also does fixed-point trigonometry at 368640 units per turn, wraps text, blends and fills
 * colors, and keeps one record per record store. _init must run after canvas is set, because
 * resources open through canvas's class; it loads the tables that sin, cos, arcsin and getText
 * read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class gameObject
{
        
        
        
	/**
	 * Graphics target read by setClip; _finish resets it to null, so it must be assigned again
	 * before setClip runs.
	 */
	public static Graphics iG=null;
        /**
         * getInputStream resolves every packaged resource through this object's class and
         * activateVibra uses its parent, so it must be set before _init.
         */
        public static engineCanvas canvas;

        public static font sfont,mfont,lfont;
        

        public static int smallShieldsWidth, smallShieldsHeight;

        
	// FICHEROS DE RECURSOS	
        public static final String RESOURCE_PATH="/";

        /**
         * Image slots: getImage(n) loads RESOURCE_PATH + GFXS_FILES[n] + ".png", and _init sizes
         * res_images from this array, so callers' indices follow this order.
         */
        public final static String GFXS_FILES[]=
        {
        //etapas
            "logo1","logo2","logo3","logo4",
            "splash","sk_bk","sk_fw","menubar","indi0",
        // ANIMACIONES
            "campo",
            "point","indi1","indi2","bmarc2",

        };


	public static final String SFXS_FILES[]=
	{
            "splash.mid","menu.mid","final.mid",
            "tiro1.mid",
            "parada1.mid","poste.mid",
            "gente1.mid",
            "silbato.mid",
            "gol.mid",
            "fallo.mid"
	};

        

        // PARA EL RECORDSTORE
        public static final String GAME_SIG="ch_LFP2009",
                                RMS_GAME_NAME="GAM",
                                RMS_CONFIG_NAME="CFG",
                                RMS_RANKING_NAME="RAK";

        
 // RECORDSTORE SERVER 
        public static final String 
                 db_mainKey="ch_LFP2009_INDIVIDUAL" ,
                 db_leagueKey="ch_LFP2009_1D_LEAGUE",
                 db_fileName="1d";



        /**
         * Advanced by incFrame; the sound throttles compare it with frame numbers they stored
         * earlier.
         */
        public static int frame=1;
        /**
         * flag is bit 2 of frame and flag2 bit 3, so they toggle every 4 and 8 frames; the _old
         * copies hold the values from before the last incFrame, letting callers detect a change.
         */
        public static int flag,flag2,flag_old,flag2_old;
        /**
         * Holds snapshots pushed by pauseFrame; created in _init.
         */
        public static Stack frameStack;

        public static void incFrame()
        {
                frame++;
	        flag_old=flag;          flag2_old=flag2;
	        // Example: frame 4 gives flag 1, flag2 0; frame 8 gives flag 0, flag2 1; frame 12
	        // gives both 1.
	        flag=(frame>>2)&1;      flag2=(frame>>3)&1;

        }



        /**
         * Pushes five values that continueFrame pops in reverse, so each pause needs exactly one
         * matching continue; nested pauses restore last-in, first-out.
         */
        public static void pauseFrame()
        {
            frameStack.push(new Integer(frame));
            frameStack.push(new Integer(flag));
            frameStack.push(new Integer(flag2));
            frameStack.push(new Integer(flag_old));
            frameStack.push(new Integer(flag2_old));
        }

        public static void continueFrame()
        {
            // Pop order mirrors pauseFrame's push order; changing only one of the two sequences
            // would swap the restored values.
            flag2_old=((Integer)frameStack.pop()).intValue();
            flag_old=((Integer)frameStack.pop()).intValue();
            flag2=((Integer)frameStack.pop()).intValue();
            flag=((Integer)frameStack.pop()).intValue();
            frame=((Integer)frameStack.pop()).intValue();
        }




        // Generadores aleatorios
        public static Random R = new Random();


	/* Obtener un numero random entre 0 y max */
	/* si max<=0 - devuelve 0  */
	public static int getRnd(int max)
	{
		// A non-positive max short-circuits to 0, which keeps the modulo from dividing by zero.
		if (max>0) return Math.abs(R.nextInt())%max; else return 0;
	}

       	/* Calcula un numero random entre [0,max), comprobando si esta por debajo de threshold
	 * Por ejemplo un getProbabilityResult(16,100) tendria un 16 por ciento de probabilidad
	 * de ser verdadero */
	public static boolean getProbabilityResult(int threshold,int max)
	{
		// With max <= 0, getRnd returns 0, so the result is just threshold > 0.
		if (getRnd(max)<threshold) return true; else return false;
	}


	// Recurso con las imagenes

	static final String png_ext=".png";

	/**
	 * Cache with one slot per GFXS_FILES entry; a null slot means not loaded yet or removed.
	 */
	static int res_nImages;
	static Image[] res_images;

        public static Image getImage(int nFile)
        {

            // Loads only on a null slot, so repeated calls reuse the cached Image.
            if (res_images[nFile]==null)
            {

                boolean loaded=false;
                // Up to two attempts with exceptions swallowed; after two failures the slot stays
                // null, null is returned and the next call tries again.
                for (int k=0;!loaded&&k<2;k++)
                    try
                    {
                        res_images[nFile]=loadImage(GFXS_FILES[nFile]+png_ext);
                        loaded=true;
                    }catch(Exception e){}

            }
	    return res_images[nFile];
            
        }
        public static Image loadImage(String filename) throws Exception
        {
                // RESOURCE_PATH makes the name absolute within the application's resources.
                return Image.createImage(RESOURCE_PATH+filename);
        }

	public static void removeImage(int nFile)
	{
		// Dropping the reference lets the collector reclaim the image; a later getImage reloads
		// it.
		res_images[nFile]=null;
        }

        public static void removeImages(int ini,int fin)
        {
                // Both bounds are inclusive: removeImages(2,4) clears slots 2, 3 and 4.
                for (;ini<=fin;ini++)
                        removeImage(ini);

                // Requests a collection right after releasing the references so the memory can be
                // reused before the next load.
                System.gc();
           
        }


	/**
	 * Preloads an inclusive index range through getImage; slots already cached are left as they
	 * are.
	 */
	public static void loadImages(int ini,int fin)
	{
		for (;ini<=fin;ini++)
			getImage(ini);
	}

        public static void loadAllImages()
        {
                for (int k=0;k<res_nImages;k++)
                        getImage(k);
        }

       /**
        * Clears every slot, then requests garbage collection; images reload lazily afterwards.
        */
       public static void removeAllImages()
       {
             for (int k=0;k<res_nImages;k++)
                        removeImage(k);

               System.gc();
           
       }






        /* Lectura de recursos empaquetados y configuracion */



        public static InputStream getInputStream( String filename )
        {

		// Class.getResourceAsStream returns null when no such resource exists.
		return canvas.getClass().getResourceAsStream(RESOURCE_PATH+filename);
        }


        /**
         * Element types for readObject. RESOURCES_AVAILABLE only matters as a count mode:
         * readNElements returns -1 for it and the reader consumes the rest of the stream instead
         * of reading a count prefix.
         */
        static public final int RESOURCES_BYTE=0,RESOURCES_SHORT=1,RESOURCES_INT=2,RESOURCES_FLOAT=3,RESOURCES_AVAILABLE=4;
        /**
         * Result shapes: a flat array; a rectangle whose row and column counts are each prefixed
         * once; or rows that each carry their own count prefix.
         */
        static public final int RESOURCES_ARRAY=0,RESOURCES_STATIC_MATRIX=1,RESOURCES_DINAMIC_MATRIX=2;

        /**
         * Count-prefix width used by the four-argument readObject; the default is an unsigned
         * short.
         */
        public static int readObject_defaultMode=RESOURCES_SHORT;

        public static Object readObject(int arrayType,int elementType,DataInputStream dis) throws IOException
        {
            return readObject(arrayType, elementType, readObject_defaultMode,dis);
        }
        /**
         * Reads a count prefix in the given mode, then the elements big-endian as DataInputStream
         * defines. A negative count, which comes from RESOURCES_AVAILABLE, reads to the end of the
         * stream and closes it. An unknown arrayType returns null after the count has been
         * consumed.
         */
        public static Object readObject(int arrayType,int elementType,int mode,DataInputStream dis) throws IOException
        {
        int i,j,n,n2;

        n=readNElements(mode,dis);
        // A zero count returns null, not an empty array, so callers casting the result must allow
        // null.
        if (n==0) return null;

        switch(arrayType)
            {

            case RESOURCES_ARRAY:
                Object o=null;
                switch(elementType)
                    {
                    case RESOURCES_BYTE:
                        // n is negative only in RESOURCES_AVAILABLE mode.
                        if (n>0)
                            o=readNBytes(dis,n);
                        else
                            o=readAvailableBytes(dis);
                        break;

                    case RESOURCES_SHORT:
                            if (n>0)
                            {
                                short[] s=new short[n];
                                for (i=0;i<n;i++)
                                    s[i]=dis.readShort();
                                o=s;
                            }
                            else
                                o=readAvailableShorts(dis);
                            break;
                    case RESOURCES_INT:
                            if (n>0)
                            {
                                int[] itt=new int[n];
                                for (i=0;i<n;i++)
                                        itt[i]=dis.readInt();
                                o=itt;
                            }
                            else
                                o=readAvailableInts(dis);
                            break;

                    // Float elements are read as raw ints, exactly like RESOURCES_INT.
                    case RESOURCES_FLOAT:
                            if (n>0)
                            {
                                int[] f=new int[n];
                                for (i=0;i<n;i++)
                                        f[i]=dis.readInt();
                                o=f;
                            }
                            else
                                o=readAvailableFloats(dis);
                            break;

                    }
                return o;

            case RESOURCES_STATIC_MATRIX:

                // The column count follows the row count, and every row holds n2 elements with no
                // further prefix: in short mode, counts 2 and 3 are followed by six elements read
                // row by row.
                n2= readNElements(mode,dis);
                o=null;
                switch(elementType)
                {
                    case RESOURCES_BYTE:
                        byte[][] b=new byte[n][n2];
                        for (i=0;i<n;i++)
                                b[i]=readNBytes(dis,n2);
                        o=b;
                        break;
                    case RESOURCES_SHORT:

                                short[][] s=new short[n][n2];
                                for (i=0;i<n;i++)
                                    for (j=0;j<n2;j++)
                                        s[i][j]=dis.readShort();

                                o=s;
                                break;

                    case RESOURCES_INT:

                                int[][] itt=new int[n][n2];
                                for (i=0;i<n;i++)
                                    for (j=0;j<n2;j++)

                                        itt[i][j]=dis.readInt();
                                o=itt;
                                break;

                    case RESOURCES_FLOAT:

                                int[][] f=new int[n][n2];
                                for (i=0;i<n;i++)
                                    for (j=0;j<n2;j++)

                                        f[i][j]=dis.readInt();
                                o=f;
                                break;

                    }

                return o;

            // Each row recurses as a flat array with its own count prefix, so rows can differ in
            // length, and a row with count 0 is null.
            case RESOURCES_DINAMIC_MATRIX:
                o=null;
                switch(elementType)
                {
                case RESOURCES_BYTE:
                    byte[][] b=new byte[n][];
                    for (i=0;i<n;i++)
                            b[i]=(byte[])readObject(RESOURCES_ARRAY,elementType,mode,dis);
                    o=b;
                    break;
                case RESOURCES_SHORT:
                    short[][] s=new short[n][];
                    for (i=0;i<n;i++)
                            s[i]=(short[])readObject(RESOURCES_ARRAY,elementType,mode,dis);
                    o=s;
                    break;
                case RESOURCES_INT:
                    int[][] itt=new int[n][];
                    for (i=0;i<n;i++)
                            itt[i]=(int[])readObject(RESOURCES_ARRAY,elementType,mode,dis);
                    o=itt;
                    break;
                case RESOURCES_FLOAT:
                    int[][] f=new int[n][];
                    for (i=0;i<n;i++)
                            f[i]=(int[])readObject(RESOURCES_ARRAY,elementType,mode,dis);
                    o=f;
                    break;

                }

                return o;

            default:
                return null;
        }
       }



    public static byte[] getByteResource(String fileName) throws IOException
    {
        // No count prefix is read: the whole file comes back as bytes, and readAvailableBytes
        // closes the stream.
        return (byte[]) readObject(RESOURCES_ARRAY,RESOURCES_BYTE,RESOURCES_AVAILABLE,new DataInputStream(getInputStream(fileName)));
    }






    /**
     * Reads 512-byte chunks until read reports nothing more, then returns their concatenation; the
     * finally block also closes the caller's stream, so it cannot be reused.
     */
    public static byte[] readAvailableBytes(DataInputStream dis)  throws IOException
    {
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
    byte[] buf = new byte[512];
    int n;
    try
    {
        while ((n = dis.read(buf)) > 0)
          bos.write(buf, 0, n);
        return bos.toByteArray();
    }
    finally
    {
      try {bos.close();} catch (Exception ex) {}
      try {dis.close();} catch (Exception ex) {}
    }
  }



    public static short[] readAvailableShorts(DataInputStream dis)  throws IOException
    {
   byte[] b=readAvailableBytes(dis);
   // Byte pairs become big-endian shorts through peekShort; an odd trailing byte is dropped, so 5
   // bytes give 2 shorts.
   short[] s=new short[b.length>>1];
   for (int i=0;i<s.length;i++)
        s[i]=peekShort(b,i+i);
   return s;
    }

    public static int[] readAvailableInts(DataInputStream dis)  throws IOException
    {
   byte[] b=readAvailableBytes(dis);
   // Four bytes per big-endian int; 1 to 3 trailing bytes are dropped, so 10 bytes give 2 ints.
   int[] itt=new int[b.length>>2];
   for (int i=0;i<itt.length;i++)
        itt[i]=peekInt(b,i<<2);
   return itt;
    }

    /**
     * Collects ints until readInt throws, which normally marks the end of the stream. Every
     * exception is swallowed, so a read error also just ends the list, and the stream is closed
     * afterwards.
     */
    public static int[] readAvailableFloats(DataInputStream dis)
    {
   Vector v=new Vector(1024);
   try{

       while(true)
           v.addElement(new Integer(dis.readInt()));
   }
   catch(Exception e)
   {}
   finally
   {
       try{
           dis.close();
       }catch(Exception e2){}
   }
   int[] f=new int[v.size()];
   for (int i=0;i<f.length;i++)
        f[i]=((Integer)v.elementAt(i)).intValue();
   return f;
    }

    /**
     * Loops because read may return fewer bytes than asked. It stops when the array is full or the
     * stream ends; on an early end the unfilled tail stays zero.
     */
    public static byte[] readNBytes(DataInputStream dis,int nBytes) throws IOException
    {
        byte[] bb=new byte[nBytes];
        int readed=0;
        boolean finish=false;
        do
        {
            int nReaded=dis.read(bb,readed,bb.length-readed);
            readed+=nReaded;
            finish|=((nReaded==-1)|(readed>=bb.length));
        }while(!finish);
        return bb;

    }

    /**
     * Maps a mode to the width of the count prefix: unsigned byte (0..255), unsigned short
     * (0..65535) or signed int. Any other mode, such as RESOURCES_AVAILABLE, returns -1 and reads
     * nothing.
     */
    private static int readNElements(int mode, DataInputStream dis) throws IOException
    {
        switch(mode)
        {
            case RESOURCES_BYTE:
                return dis.readUnsignedByte();
            case RESOURCES_SHORT:
                return dis.readUnsignedShort();
            case RESOURCES_INT:
                return dis.readInt();
            default:
                return -1;
        }
    }





    /* ACCESO A IMAGENES DE COLOR
    *   Se guardan los datos de cada PNG indexado (ancho, alto, profundidad de bit
    *   y los datos comprimidos) y se reconstruye el fichero PNG en memoria
    *   con la paleta (y transparencia) elegida.
    */

        static int nColoredGfxs;
        static int nColoredPalettes;

        /**
         * Per-image IHDR fields, indexed by colored-image number and filled by initColoredImages.
         */
        static short[] pngWidths,pngHeight;
        static byte[] pngBitDepth;

        // Para el png
        static final int PLTE_chunk=0x504c5445;
        static final int tRNS_chunk=0x74524e53;
        static final int IDAT_chunk=0x49444154;
 
        static byte[] pngDatas;
        /**
         * pngPos[i] is where image i's block starts in pngDatas and pngPos[i+1] where it ends, so
         * pngPos needs one more entry than there are images.
         */
        static int[] pngPos;

        /**
         * One palette set per index; row 0 is the PLTE data.
         */
        static byte[][][] PNG_palettes;
        /**
         * Copied verbatim to the start of every rebuilt PNG. It is 16 bytes long, so the width
         * written at offset 16 lands just after it, and its last four bytes, from
         * IHDR_chunk_Offset_ini on, fall inside the IHDR CRC range.
         */
        final static byte PNG_HEADER[]={
                        (byte)137,80,78,71,13,10,26,10,
                        0,0,0,13,
                        73,72,68,82
        };
        // lenght + IEND + CRC
        final static byte[] PNG_END={
            0,0,0,0,
            73,69,78,68,
            (byte)0xAE,(byte)0x42,(byte)0x60,(byte)0x82
        };

        final static byte[] tRNS_CHUNK={0};

        /**
         * Resulting offsets: IHDR_chunk_Offset_ini 12, width 16, height 20, bit depth 24, color
         * type 25, and 29 for the IHDR CRC, because four bytes from the color type on close the
         * IHDR data. PLTE_chunk_Offset_ini is 37, past that CRC and the PLTE length word.
         */
        static final int IHDR_chunk_Offset_ini=8+4;
        static final int IHDR_chunk_Offset_width=IHDR_chunk_Offset_ini+4;
        static final int IHDR_chunk_Offset_height=IHDR_chunk_Offset_width+4;
        static final int IHDR_chunk_Offset_bitDepth=IHDR_chunk_Offset_height+4;
        static final int IHDR_chunk_Offset_colorType=IHDR_chunk_Offset_bitDepth+1;
        static final int IHDR_chunk_Offset_end=IHDR_chunk_Offset_colorType+4;
        static final int PLTE_chunk_Offset_ini=IHDR_chunk_Offset_end+8;


        /**
         * Reads the bank in a fixed order that must match the file. First come bit depths, widths,
         * heights and positions, each with a short count prefix, then the packed data with an int
         * prefix. Last come an unsigned-short palette count and each palette as a byte matrix with
         * a prefix per row.
         */
        public static void initColoredImages(DataInputStream dis) throws Exception
        {
            pngBitDepth=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,dis);
            pngWidths=(short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
            pngHeight=(short[])readObject(RESOURCES_ARRAY,RESOURCES_SHORT,dis);
            pngPos=(int[])readObject(RESOURCES_ARRAY,RESOURCES_INT,dis);
            pngDatas=(byte[])readObject(RESOURCES_ARRAY,RESOURCES_BYTE,RESOURCES_INT,dis);
            nColoredGfxs=pngBitDepth.length;

            nColoredPalettes=dis.readUnsignedShort();
            // With zero palettes PNG_palettes keeps its previous value, so
            // getColoredImage(int,int) relies on palettes having been loaded.
            if (nColoredPalettes>0)
            {
                PNG_palettes=new byte[nColoredPalettes][][];
                for (int i=0;i<nColoredPalettes;i++)
                    PNG_palettes[i]=(byte[][])readObject(RESOURCES_DINAMIC_MATRIX,RESOURCES_BYTE,dis);
            }
        }

        /**
         * After this call getColoredImage fails until initColoredImages runs again.
         */
        public static void finishColoredImages()
        {
            pngDatas=null;
            PNG_palettes=null;
            pngWidths=null;
            pngHeight=null;
            pngBitDepth=null;
            pngPos=null;
        }

        /**
         * nPalette must be below nColoredPalettes.
         */
        public static Image getColoredImage(int nImage,int nPalette)
        {
            byte[] trans=null;
            // la segunda entrada, si existe, es el chunk de transparencia
            if (PNG_palettes[nPalette].length>1)
                trans=PNG_palettes[nPalette][1];
            return getColoredImage(nImage,PNG_palettes[nPalette][0],trans);
        }

        public static Image getColoredImage(int nImage,byte[] palette,byte[] trans)
        {
            // Builds an indexed PNG (color type 3) from pngDatas[pngPos[n], pngPos[n+1]); that
            // span includes the block's stored 4-byte CRC.
            return getImage(pngWidths[nImage],pngHeight[nImage],pngBitDepth[nImage],(byte)3,palette,trans,pngDatas,pngPos[nImage],pngPos[nImage+1]-pngPos[nImage]);
        }

        /* Construye un PNG en memoria: cabecera + IHDR [+ PLTE [+ tRNS]] + IDAT + IEND.
         * Los datos del IDAT incluyen ya su CRC (los ultimos 4 bytes). */
        public static Image getImage(int width,int height,byte bitDepth,byte colorType,byte[] palette,byte[] trans,byte[] data,int offset,int length)
        {
            // Each position points at a chunk's type field; the chunk's length word sits 4 bytes
            // before it, and its CRC follows right after its data.
            int plteCrcPos=0,trnsPos=0,trnsCrcPos=0;
            // Base size without a palette is 37 bytes up to the IDAT type slot, 4 for the type,
            // the block, and PNG_END. Each extra chunk adds 12 bytes for length, type and CRC,
            // plus its data.
            int size=PLTE_chunk_Offset_ini+4+length+PNG_END.length;
            int idatPos;

            if (palette!=null)
            {
                size+=12+palette.length;
                // Example: a 9-byte palette puts its CRC at 37+4+9 = 50, and without transparency
                // the IDAT type lands at 50+8 = 58, after that CRC and the IDAT length word.
                plteCrcPos=PLTE_chunk_Offset_ini+palette.length+4;
                if (trans!=null)
                {
                    size+=12+trans.length;
                    trnsPos=plteCrcPos+8;
                    trnsCrcPos=trnsPos+trans.length+4;
                    idatPos=trnsCrcPos+8;
                }
                else
                    idatPos=plteCrcPos+8;
            }
            else
                idatPos=PLTE_chunk_Offset_ini;

            int endPos=idatPos+length;
            byte[] png=new byte[size];

            System.arraycopy(PNG_HEADER,0,png,0,PNG_HEADER.length);
            pokeInt(png,IHDR_chunk_Offset_width,width);
            pokeInt(png,IHDR_chunk_Offset_height,height);
            png[IHDR_chunk_Offset_bitDepth]=bitDepth;
            png[IHDR_chunk_Offset_colorType]=colorType;
            // write_crc covers [ini, fin), which holds the chunk type and data, and stores the
            // result at fin.
            write_crc(png,IHDR_chunk_Offset_ini,IHDR_chunk_Offset_end);

            if (palette!=null)
            {
                pokeInt(png,PLTE_chunk_Offset_ini-4,palette.length);
                pokeInt(png,PLTE_chunk_Offset_ini,PLTE_chunk);
                System.arraycopy(palette,0,png,PLTE_chunk_Offset_ini+4,palette.length);
                write_crc(png,PLTE_chunk_Offset_ini,plteCrcPos);

                if (trans!=null)
                {
                    pokeInt(png,trnsPos-4,trans.length);
                    pokeInt(png,trnsPos,tRNS_chunk);
                    System.arraycopy(trans,0,png,trnsPos+4,trans.length);
                    write_crc(png,trnsPos,trnsCrcPos);
                }
            }

            // The block's last 4 bytes are its CRC, hence length-4 in the length word; no IDAT CRC
            // is computed here.
            pokeInt(png,idatPos-4,length-4);
            pokeInt(png,idatPos,IDAT_chunk);
            System.arraycopy(data,offset,png,idatPos+4,length);
            // PNG_END starts right after the copied block, at idatPos+4+length.
            System.arraycopy(PNG_END,0,png,endPos+4,PNG_END.length);

            Image image=null;
            boolean loaded=false;
            // Two decode attempts; if both throw, null is returned.
            for (int k=0;!loaded&&k<2;k++)
                try
                {
                    image=Image.createImage(png,0,png.length);
                    if (image!=null) loaded=true;
                }catch(Exception e){}

            return image;
        }


    /**
     * Built on first use by update_crc.
     */
    static int[] crc_table=null;

    /**
     * Builds the reflected CRC-32 table that PNG uses, one entry per byte value. Each value is
     * shifted eight times, and the polynomial is folded in whenever the low bit is set.
     */
    public static void make_crc_table()
    {
        crc_table=new int[256];
        for (int n=0;n<256;n++)
        {
            int c=n;
            for (int k=0;k<8;k++)
            {
                if ((c&1)==1)
                    c=0xedb88320^(c>>>1);
                else
                    c>>>=1;
            }
            crc_table[n]=c;
        }
    }

    /**
     * Processes buf[ini, fin) with one table lookup per byte, carrying the running crc, so it can
     * be chained over several ranges.
     */
    public static int update_crc(int crc,byte[] buf,int ini,int fin)
    {
        if (crc_table==null) make_crc_table();

        for (int n=ini;n<fin;n++)
            crc=crc_table[(crc^buf[n])&0xff]^(crc>>>8);

        return crc;
    }

    public static int crc(byte[] buf,int ini,int fin)
    {
        // Starts from all ones and inverts the result, the pre- and post-conditioning that PNG
        // CRCs use.
        return ~update_crc(-1,buf,ini,fin);
    }

    // escribe el CRC de buf[ini,fin) en la posicion fin
    public static void write_crc(byte[] buf,int ini,int fin)
    {
        // Stored big-endian at fin, so buf must have room for fin..fin+3.
        pokeInt(buf,fin,crc(buf,ini,fin));
    }

    public static void pokeShort(byte[] buf,int pos,short value)
    {
        buf[pos++]=(byte)((value>>>8)&0xff);
        buf[pos]=(byte)(value&0xff);
    }

    /**
     * Stores value big-endian, most significant byte first, as PNG length, type and CRC fields
     * need.
     */
    public static void pokeInt(byte[] buf,int pos,int value)
    {
        buf[pos++]=(byte)(value>>>24);
        buf[pos++]=(byte)((value>>>16)&0xff);
        buf[pos++]=(byte)((value>>>8)&0xff);
        buf[pos]=(byte)(value&0xff);
    }

    public static int peekInt(byte[] buf,int pos)
    {
        // Masking each byte with 0xff stops Java's byte sign extension from leaking into higher
        // bits; bytes 00 00 01 02 read as 258.
        return ((buf[pos++]&0xff)<<24)|((buf[pos++]&0xff)<<16)|((buf[pos++]&0xff)<<8)|(buf[pos]&0xff);
    }

    public static short peekShort(byte[] buf,int pos)
    {
        // The result is signed: bytes FF FE read as -2, and peekUnsignedShort masks that back to
        // 65534.
        return (short)(((buf[pos++]&0xff)<<8)|(buf[pos]&0xff));
    }

    public static int peekUnsignedShort(byte[] buf,int pos)
    {
        return peekShort(buf,pos)&0xffff;
    }

    /**
     * Linear scan that returns the first index holding value, or -1 when it is absent or the list
     * is empty.
     */
    public static int search(int[] list,int value)
    {
        int n=list.length;
        for (int i=0;i<n;i++)
            if (list[i]==value) return i;

        return -1;
    }

    /**
     * Swaps two entries; equal positions leave the list untouched.
     */
    public static void change(int[] list,int pos1,int pos2)
    {
        if (pos1!=pos2)
        {
            int t=list[pos1];
            list[pos1]=list[pos2];
            list[pos2]=t;
        }
    }


    /**
     * Loaded in _init; ARCSIN_NGRADOS is its last index, so a ratio of exactly 1 in arcsin maps
     * onto the final entry.
     */
    static int[] arcsinTable;
    static int ARCSIN_NGRADOS;

    /**
     * sinTable covers one quarter turn in SIN_NGRADOS entries; SIN_NGRADOS_TOTAL, four times that,
     * is the number of steps per full turn in sin and cos.
     */
    static int[] sinTable;
    static int SIN_NGRADOS;
    static int SIN_NGRADOS_TOTAL;

    /**
     * Per getText, common_asciiTexts serves ids 0..11 and specific_asciiTexts serves ids from 12
     * on.
     */
    static public String[] common_asciiTexts;
    static public String[] specific_asciiTexts;
    /**
     * Placeholder that getText(String,String) replaces.
     */
    static public char sustitionChar='@';


//#ifdef performance


        public static final int minPixelsMaxPerformance=8;

      

        // OPCIONES EN MIDP 2.0
       public static final byte[] transformationType_midp2={
                        Sprite.TRANS_NONE,
                        Sprite.TRANS_MIRROR,
                        Sprite.TRANS_MIRROR_ROT180,
                        Sprite.TRANS_ROT180};



    /**
     * Set by setViewPort; XF and YF are the right and bottom edges, and the _FP copies hold the
     * same values shifted left by 10.
     */
    public static int viewPortX,viewPortY,viewPortW,viewPortH,viewPortXF,viewPortYF;
    public static int viewPortX_FP,viewPortY_FP,viewPortW_FP,viewPortH_FP,viewPortXF_FP,viewPortYF_FP;



    /**
     * Order matters. The frame stack and the default 128x160 viewport come first, then the image
     * cache is sized from GFXS_FILES. Last, the arcsine, sine and common text tables are read
     * through getInputStream, which needs canvas.
     */
    static public void _init() throws Exception
    {

        frameStack=new Stack();
        setViewPort(0,0,128,160);

        wSpriteBank._init(8);

          // inicializar imagenes
        res_nImages=GFXS_FILES.length;
        res_images=new Image[res_nImages];

        // RESOURCES_AVAILABLE reads the whole file as four-byte ints with no count prefix.
        arcsinTable=(int[])readObject(RESOURCES_ARRAY, RESOURCES_FLOAT, RESOURCES_AVAILABLE,new DataInputStream(getInputStream("arcsin.bin")));
        ARCSIN_NGRADOS=arcsinTable.length-1;


        sinTable=(int[])readObject(RESOURCES_ARRAY, RESOURCES_FLOAT, RESOURCES_AVAILABLE,new DataInputStream(getInputStream("sin.bin")));
        SIN_NGRADOS= sinTable.length;
        // The table holds a quarter turn, so a full circle has four times as many steps.
        SIN_NGRADOS_TOTAL=SIN_NGRADOS<<2;

        DataInputStream dis=new DataInputStream(getInputStream("texts0.bin"));
        common_asciiTexts= gameObject.readStringArray(dis);
        dis.close();

    }

	
	
	

    /**
     * sin, cos and arcsin must not run again until the tables are reloaded.
     */
    public static void _finish_math()
    {
        arcsinTable=null;

        // para el sin y cos
        sinTable=null;
    }


    // angulos en punto fijo: 368640 = vuelta completa
    public static int sin( int a )
    {

        // Scales the angle to table steps and wraps it into 0..SIN_NGRADOS_TOTAL-1; the product is
        // computed in int, so a*SIN_NGRADOS_TOTAL must fit.
        int c=(((a*SIN_NGRADOS_TOTAL)+512)/368640)%SIN_NGRADOS_TOTAL;

        int r=0;
        // Java's % keeps the sign of a negative angle, so one full turn of steps is added back.
        if (c<0) c+=SIN_NGRADOS_TOTAL;

        int temp=c%SIN_NGRADOS;

        // The quadrant chooses whether the table is read forward or backward and which sign
        // applies. With a 90-entry table, a = 92160 gives c = 90, quadrant 1 and temp 0, so the
        // result is sinTable[89].
        switch (c/SIN_NGRADOS)
        {
            case 0: r=sinTable[temp];break;
            case 1: r=sinTable[SIN_NGRADOS-temp-1];break;
            case 2: r=-sinTable[temp];break;
            default:
                r=-sinTable[SIN_NGRADOS-temp-1];
                break;

        }
        return r;
    }

    public static int cos( int a )
    {
        int c=(((a*SIN_NGRADOS_TOTAL)+512)/368640)%SIN_NGRADOS_TOTAL;

        if (c<0) c+=SIN_NGRADOS_TOTAL;
        int r=0,temp=c%SIN_NGRADOS;
        // Same step mapping as sin, but the quadrants are shifted a quarter turn: quadrant 0 reads
        // backward, so a = 0 returns sinTable[SIN_NGRADOS-1].
        switch (c/SIN_NGRADOS)
        {
            case 0: r=sinTable[SIN_NGRADOS-temp-1];break;
            case 1: r=-sinTable[temp];break;
            case 2: r=-sinTable[SIN_NGRADOS-temp-1];break;
            default:
                r=sinTable[temp];
                break;
        }

       
        return r;
    }




    /**
     * Integer Newton iteration that starts from t and stops when two successive guesses differ by
     * at most 1. For t = 10 the guesses run 10, 5, 3, 3, and 3 is returned; t = 0 returns 0
     * without looping.
     */
    public static int sqrt(final int t)
    {
        /*
        * puede que la raiz cuadrada sea muy pequeña y no
        * valga para integer
        */

        int a,b;
        b=a=t;

        while(b!=0)
        {
            a=(t/b+b)>>1;
            if (b-a<=1) return a;
            b=a;
        }

        return a;
    }
    

    /**
     * Same iteration on a long, so sums of squares beyond the int range can be rooted; the result
     * is cast back to int.
     */
    public static int xsqrt(final long t)
    {
        /*
        * puede que la raiz cuadrada sea muy pequeña y no
        * valga para integer
        */

        long a,b;
        b=a=t;

        while(b!=0)
        {
            a=(t/b+b)>>1;
            if (b-a<=1) return (int)a;
            b=a;
        }

        return (int)a;
    }

    public static int hypotenuse(final long dx,final long dy)
    {
        // The squares are formed in long, so int-range deltas do not overflow before the root; 3
        // and 4 give 5.
        return gameObject.xsqrt((dx*dx)+(dy*dy));
    }


    public static int hypotenuse(final long dx,final long dy,final long dz)
    {
        return gameObject.xsqrt((dx*dx)+(dy*dy)+(dz*dz));
    }

    public static int arcsin(int sg,int hp)
    {
        // inc records the adjustments: +1 for a negative sg, +4 for a negative hp, +2 when the two
        // are swapped to keep sg/hp at most 1. The switch then places the table angle in its
        // quadrant, using 92160, 184320 and 276480 as quarter, half and three-quarter turns.
        int inc=0;
        if (sg<0) {sg=-sg;inc++;}
        if (hp<0) {hp=-hp;inc+=4;}
        if (sg>hp) {int t=sg;sg=hp;hp=t;inc+=2;}
        // The ratio is scaled by 1024, multiplied by ARCSIN_NGRADOS and shifted back, giving an
        // index from 0 to ARCSIN_NGRADOS; when both inputs are zero the method returns 0.
        if (hp!=0)
            switch(inc)
            {
            case 0:return 276480+arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            case 1:return 276480-arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            case 2:return 368640-arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            case 3:return 184320+arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            case 4:return 92160-arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            case 5:return 92160+arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            case 7:return 184320-arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];
            default:return arcsinTable[(int)((((long)sg<<10)/hp)*ARCSIN_NGRADOS)>>10];

            }

        return 0;
    }

    public static int absAngleDistance(int angulo1,int angulo2)
    {
        int d;
        // Both angles are wrapped first, and a gap over half a turn is measured the other way
        // round: 10000 and 360000 are 350000 apart directly, so 18640 is returned.
        d=Math.abs(fixAngleValue(angulo1)-fixAngleValue(angulo2));

        if (d>184320) return 368640-d;

        return d;
    }

    /**
     * Signed shortest turn from angulo1 to angulo2: 360000 to 10000 gives +18640, the reverse
     * gives -18640, and 0 to 1000 gives 1000.
     */
    public static int angleDistance(int angulo1,int angulo2)
    {
        int d;
        d=fixAngleValue(angulo1)-fixAngleValue(angulo2);

        if (d>184320) return 368640-d;
        if (d<-184320) return -368640-d;

        return -d;
    }





    public static int medianAngle(int angulo1,int angulo2)
    {
        int a1=fixAngleValue(angulo1),a2=fixAngleValue(angulo2);
        // Angles more than half a turn apart are averaged across the wrap by adding a half turn.
        // The sum is not wrapped, so 10000 and 360000 give 369320, which fixAngleValue maps to
        // 680.
        if (Math.abs(a1-a2)>184320) return ((a1+a2)>>1)+184320;
        return (a1+a2)>>1;
    }

     /**
      * time is a fraction in 1/1024 units, and the result moves from angulo1 toward angulo2 along
      * the shorter arc: 0 and 92160 with time 512 give 46080. Across the wrap the result can fall
      * outside 0..368639.
      */
     public static int medianAngle(int angulo1,int angulo2,int time)
     {
        int a1=fixAngleValue(angulo1),a2=fixAngleValue(angulo2);
        int diff=Math.abs(a1-a2);
        if (diff>184320)
        {

            if (a1<a2) return a1- ((((368640-diff)*time))>>10);
            return a1+((((368640-diff)*time))>>10);
        }

        if (a1>a2) return a1-((diff*time)>>10);
        return a1+((diff*time)>>10);
     }

    public static int fixAngleValue(int angulo)
    {
        // Wraps any int into 0..368639; -1000 becomes 367640.
        angulo=angulo%368640;
        if (angulo<0) angulo+=368640;
        return angulo;
    }








        /* Textos por codigos */

        


        public static String[] readStringArray(DataInputStream dis) throws IOException
        {
          // An unsigned-short count followed by that many readText entries.
          String[] sr=new String[dis.readUnsignedShort()];
          for (int i=0;i<sr.length;i++)
              sr[i]=readText(dis);

          return sr;
        }

        /** El primero ya esta leido
         * 
         * @param textID
         * @throws java.lang.Exception
         */
  
        public static void init_specific_texts(int textID) throws Exception
        {
            // Fills the ids from 12 on from texts<textID>.bin; _init loads the common set from
            // texts0.bin.
            DataInputStream dis=new DataInputStream(getInputStream("texts"+textID+".bin"));
            specific_asciiTexts= gameObject.readStringArray(dis);
            dis.close();
        }
        

      /**
       * tid 15 reads specific_asciiTexts[3]; init_specific_texts must have run before any id of 12
       * or more is used.
       */
      public static String getText(int tid)
      {
        if (tid<12)
            return common_asciiTexts[tid];
        else
            return specific_asciiTexts[tid-12];
      }

      public static String[] getTextInRows(int tid,font f,int pixelwidth)
      {
        return getTextInRows(getText(tid),f,pixelwidth);
      }
        /**
         * Splits s into rows no wider than pixelwidth. It guesses a row length from f.mediumWidth,
         * then extends the row one character at a time while getTextWidth stays within pixelwidth.
         * Breaks fall between characters, not at spaces; a null s gives null and an empty s an
         * empty array.
         */
        public static String[] getTextInRows(String s, font f, int pixelwidth)
        {
        String[] sf=null;
        int i = 0;
        String strList;
        if (s != null)
        {
            // pixelwidth is scaled by 1024 before dividing by mediumWidth. The estimate minus one
            // must stay positive; otherwise nEnd never passes nTotal and the loop makes no
            // progress.
            int maxChars = (pixelwidth << 10) / f.mediumWidth;
            Vector vs = new Vector();
            int nWidth = pixelwidth;
            int nTotal = 0;
            int nEnd;
            maxChars--;
            int nChar = s.length();

            int nextTotal=0;
            StringBuffer sb=new StringBuffer();
            do
            {
                nEnd=Math.min((nTotal + maxChars), nChar);
                
   
                if (nEnd > nTotal)
                {
                    strList = s.substring (nTotal,nEnd);

                    nextTotal=nEnd;

                    // The final piece is taken as it is; earlier rows grow from the estimate until
                    // one more character would overflow.
                    if (nextTotal<nChar)
                    {
                        // alargar la fila mientras quepa en el ancho
                        sb.append(strList);
                        do{
                            sb.append(s.charAt(nextTotal++));
                            nWidth=f.getTextWidth (sb.toString());
                        }while(nextTotal<nChar&& nWidth<=pixelwidth);

                        // The inner loop stops after the first overflowing character, so that
                        // character is removed and starts the next row.
                        if (nWidth>pixelwidth) {sb.deleteCharAt(sb.length()-1);nextTotal--;}

                        strList=sb.toString();
                        sb.delete(0, sb.length());
                        
                    }
                    vs.addElement (strList);
                    
                }
                nTotal=nextTotal;
                
            }while(nTotal<nChar);



            sf=new String[vs.size()];
            for (i=0; i<sf.length; i++)
                sf[i] = (String) vs.elementAt(i);
        }
        return sf;
        }

        
        public static String getText(int tid1,int tid2)
        {
            return getText(getText(tid1),getText(tid2));
        }

        public static String getText(int tid,String s)
        {
            return getText(getText(tid),s);
        }

        /**
         * Replaces only the first sustitionChar with r: base "Gol de @" with r "X" gives "Gol de
         * X". A null r, or a base without the marker, returns base unchanged.
         */
        public static String getText(String base,String r)
        {
            if (r!=null)
            {
                int i;

                i=base.indexOf(sustitionChar);
                if (i>=0)
                {
                    StringBuffer sb=new StringBuffer();

                    sb.append(base.substring(0,i));
                    sb.append(r);
                    sb.append(base.substring(i+1));
                    return sb.toString();
                }
           }

            return base;
        }

        /**
         * A null on either side yields the other string; two nulls give null.
         */
        public static String concatText(String s1, String s2)
        {

            if (s1==null)
                return s2;
            else if (s2==null)
                return s1;
            else
                return s1.concat(s2);
        }



        /**
         * Layout is an unsigned-byte length followed by that many two-byte chars, so a text holds
         * at most 255 characters.
         */
        public static String readText(DataInputStream dis) throws IOException
        {
            StringBuffer sb=new StringBuffer();
            int i,n=dis.readUnsignedByte();

            for (i=0;i<n;i++)
                sb.append(dis.readChar());

            return sb.toString();
        }

        /**
         * Mirror of readText; writeByte keeps only the low 8 bits of the length, so strings must
         * stay under 256 characters to read back correctly.
         */
        public static void writeText(String str,DataOutputStream dos) throws IOException
        {
            dos.writeByte(str.length());
            dos.writeChars(str);
        }


        /**
         * Same id split as getText(int).
         */
        public static String getString(int tid)
        {
            if (tid<12)
                return common_asciiTexts[tid];
            else
                return specific_asciiTexts[tid-12];
                
        }

        /**
         * Hours stay unpadded and minutes are padded to two digits: 9 and 5 give "9:05".
         */
        public static String getTimeString(int horas,int minutos)
        {
            StringBuffer sb=new StringBuffer();
            sb.append(horas);

                sb.append(':');
                sb.append(toString(minutos+"",'0',2));
                return sb.toString();
        }


        /**
         * Left-pads base with c up to length, or keeps only the last length characters when base
         * is longer: ("5",'0',2) gives "05" and ("123",'0',2) gives "23".
         */
        public static String toString(String base,char c,int length)
        {
            int lengthBase;
            if ((lengthBase=base.length())>length)
                return base.substring(lengthBase-length);

            StringBuffer sb=new StringBuffer();
            for (int k=length-lengthBase;k>0;k--)
                sb.append(c);


            sb.append(base);

            return sb.toString();
        }





//#endif




        /* New colors... */
            public static int getNativeColor( int c )
            {    return (((((c)>>>24)<<8)>>>8)<<24)|(((((c)>>>16)<<8)>>>8)<<16)|(((((c)>>>8)<<8)>>>8)<<8)|(((((c)>>>0)<<8)>>>8)<<0);
            }

            /**
             * Each shift sequence puts one byte back in its own position, so the result equals c.
             */
            public static int getMIDP2Color( int c )
            {    return (((((c)>>>24)<<8)>>>8)<<24)|(((((c)>>>16)<<8)>>>8)<<16)|(((((c)>>>8)<<8)>>>8)<<8)|(((((c)>>>0)<<8)>>>8)<<0);
            }
            
            

            
            /**
             * Weighted distance: 20 per unit of difference in each channel, plus 30 per unit of
             * difference between the two channel averages. Black against white gives 255*20*3 +
             * 255*30 = 22950, and equal colors give 0; alpha is ignored.
             */
            public static int getRGBDif(int rgb1,int rgb2)
            {
                    int r,g,b,mr,mg,mb,mg1,mg2;
                    r=(rgb1>>16)&0xFF;
                    g=(rgb1>>8)&0xFF;
                    b=(rgb1)&0xFF;
                    mg1=(r+g+b)/3;

                    r=(rgb2>>16)&0xFF;
                    g=(rgb2>>8)&0xFF;
                    b=(rgb2)&0xFF;
                    mg2=(r+g+b)/3;
                    // diferencia de gama de color
                    mr=20;mg=20;mb=20;
                    int difColor=Math.abs(r-((rgb1>>16)&0xFF))*mr+Math.abs(g-((rgb1>>8)&0xFF))*mg+Math.abs(b-((rgb1)&0xFF))*mb+Math.abs(mg2-mg1)*30;
                    return difColor;
            }

            /**
             * Averages each channel with integer division and drops alpha; an empty array divides
             * by zero and throws ArithmeticException.
             */
            public static  int getMedianColor(int[] rgbList)
            {
                int v,i,r,g,b;
                r=g=b=0;
                v=rgbList.length;
                for (i=0;i<v;i++)
                {
                    r+=(rgbList[i]>>16)&0xff;
                    g+=(rgbList[i]>>8)&0xff;
                    b+=(rgbList[i])&0xff;
                }

                r/=v;g/=v;b/=v;

                return r<<16|g<<8|b;
            }

            /**
             * Composites high over lower by their alpha bytes: a fully transparent high returns
             * lower, a fully opaque high returns high, and only partial alpha reaches the
             * arithmetic.
             */
            public static int alphaBlending(int high,int lower)
            {
                switch (high&0xff000000)
                {
                        case 0:
                                // nothing
                                return lower;


                        case 0xff000000:
                                // overdraw
                                return high;

                        default:
                                switch (lower&0xff000000)
                                {
                                        case 0xff000000:
                                        {
                                                // fondo opaco
                                                int high_alpha=high>>>24;
                                                int lower_alpha=255-high_alpha;
                                                // Red and blue are blended together in the 0xff00ff
                                                // lanes and green separately, then >>8 removes the
                                                // weight scale. With high alpha 128, the two colors
                                                // are weighted 128 and 127 out of 256.
                                                return 0xff000000|((((high&0xff00ff)*high_alpha+(lower&0xff00ff)*lower_alpha)&0xff00ff00)|(((high&0xff00)*high_alpha+(lower&0xff00)*lower_alpha)&0xff0000))>>8;
                                        }

                                        // With a fully transparent background, high is returned
                                        // with its own alpha.
                                        case 0:
                                                return high;

                                        default:
                                                // Both partly transparent: the background alpha is
                                                // scaled by the share high leaves uncovered, and the
                                                // output alpha a is the sum of the two. Each channel
                                                // is a weighted mean over a, which is at least 1
                                                // because high's alpha is nonzero here.
                                                int high_alpha=((high>>>24));
                                                int a,r,g,b,lower_alpha=((lower>>>24)*(255-high_alpha))>>8;
                                                a=lower_alpha+high_alpha;
                                                r=(((high>>>16)&0xff)*high_alpha+((lower>>>16)&0xff)*lower_alpha)/a;
                                                g=(((high&0xff00)*high_alpha)+((lower&0xff00)*lower_alpha))/a&0xff00;
                                                b=((high&0xff)*high_alpha+(lower&0xff)*lower_alpha)/a;    

                                                return a<<24|r<<16|g|b;
                                }
                                
                }
            }


    /* cposType[i]==1: cpos[i] es relativa al largo (1024 = todo el rectangulo)
     * vertical: el degradado avanza en y (filas), si no en x (columnas) */
    public static void fillGradiantRect(Graphics g,int x,int y,int w,int h,int[] cs,int[] cposType,int[] cpos,boolean vertical)
    {
        // Stop i ends at its resolved position and is reached by interpolating from the previous
        // stop's color, so the first segment is solid cs[0]. Each line is one pixel thick and
        // rowLength long.
        int pos=0;
        int length,rowLength;
        if (vertical)
        {
            length=h;
            rowLength=w;
        }
        else
        {
            length=w;
            rowLength=h;
        }

        // Resets the clip to the full 128x160 screen, discarding any clip the caller had set.
        fullClip(g);
        int[] row=new int[rowLength];
        int prevCol=cs[0];

        for (int i=0;i<cs.length;i++)
        {
            int col=cs[i];
            int endPos=cpos[i];
            // Relative positions are rounded: 256 over a 100-pixel length gives (25600+512)>>10 =
            // 25.
            if (cposType[i]==1) endPos=(cpos[i]*length+512)>>10;

            int steps=endPos-pos;
            // A stop at or before the current position draws nothing but still becomes the start
            // color of the next segment.
            if (steps>0)
            {
                // Channels carry 10 fractional bits so that per-line steps smaller than one level
                // still accumulate; the 512 added below rounds to the nearest level when shifting
                // back.
                int cr=((prevCol>>>16)&0xff)<<10;
                int cg=((prevCol>>>8)&0xff)<<10;
                int cb=(prevCol&0xff)<<10;
                int cr2=((col>>>16)&0xff)<<10;
                int cg2=((col>>>8)&0xff)<<10;
                int cb2=(col&0xff)<<10;
                int dr=(cr2-cr)/steps;
                int dg=(cg2-cg)/steps;
                int db=(cb2-cb)/steps;
                cr+=512;
                cg+=512;
                cb+=512;

                for (;pos<endPos;pos++)
                {
                    // Alpha is forced opaque, so the drawn pixels fully cover what lies beneath.
                    int c=0xff000000|((cr>>10)<<16)|((cg>>10)<<8)|(cb>>10);
                    cr+=dr;
                    cg+=dg;
                    cb+=db;
                    putColor(c,row,0,rowLength);
                    if (vertical)
                        g.drawRGB(row,0,w,x,y+pos,w,1,true);
                    else
                        g.drawRGB(row,0,1,x+pos,y,1,h,true);
                }
            }
            pos=endPos;
            prevCol=col;
        }
    }

    public static void drawHorizontalLine(Graphics g,int x,int y,int w,int h)
    {
        // Column gradient with stops at 0, 1/4, 3/4 and the full width: for w = 100 it fades from
        // dark to light over columns 0-24, stays light through 74, and fades back over 75-99.
        fillGradiantRect(g,x,y,w,h,new int[]{0xff0f0f1f,0xffefefef,0xffefefef,0xff0f0f1f},
                new int[]{1,1,1,1},new int[]{0,256,768,1024},false);
    }

    // rellena buf[offset,offset+length) con color, duplicando los bloques ya escritos
    public static void putColor(int color,int[] buf,int offset,int length)
    {
        // Writes up to 8 copies directly, then doubles the filled block with arraycopy and copies
        // the remainder: length 20 fills 8, copies 8 to reach 16, then copies the last 4.
        int ini=offset;
        int n=length<8?length:8;
        int end=offset+n;
        for (;offset<end;offset++)
            buf[offset]=color;

        if (length>8)
        {
            for (;n+n<=length;n+=n)
                System.arraycopy(buf,ini,buf,ini+n,n);

            int rest=length-n;
            if (rest>0)
                System.arraycopy(buf,ini,buf,ini+n,rest);
        }
    }

    /**
     * buf is a row-major pixel array with scanLength entries per row. The first row is filled with
     * putColor, and each following row is copied from the one above; a height of 1 leaves only
     * that first row.
     */
    public static void putRect(int color,int[] buf,int offset,int scanLength,int x,int y,int w,int h)
    {
        int pos=offset+(y*scanLength+x);
        putColor(color,buf,pos,w);
        for (;h>1;h--)
        {
            System.arraycopy(buf,pos,buf,pos+scanLength,w);
            pos+=scanLength;
        }
    }







// ==========================================
    // ALMACENAMIENTO

    /** Lee el primero
     *
     * @param key_name
     * @return
     */
    public static DataInputStream loadRecord(String key_name)
    {

            // Opens or creates the store, returns a stream over the first record the enumeration
            // yields, and closes the store. An empty store or any exception gives null; closing a
            // ByteArrayInputStream has no effect, so the returned stream stays readable.
            RecordStore rs = null;
            DataInputStream dis=null;
            ByteArrayInputStream bais=null;


            try
            {
                rs = RecordStore.openRecordStore(key_name ,true);

		if (rs.getNumRecords()>0)
                {
                    RecordEnumeration re=rs.enumerateRecords(null, null, false);
                    if (re.hasNextElement())
                    {
                     byte [] rec = rs.getRecord(re.nextRecordId());
                     bais= new ByteArrayInputStream(rec);
                     dis = new DataInputStream(bais);

                    }
                }
            }
            catch (Exception ex){} 
            finally
                {
                    if (bais!=null)  try {  bais.close();}  catch (IOException ex){ }
                    if (rs!=null)     try {  rs.closeRecordStore();  }   catch (RecordStoreException ex){  }
                }


                return dis;

    }
    public static boolean saveRecord(String key_name, byte[] data)
    {
            boolean saved = false;
            RecordStore rs = null;

	try
	{
            rs = RecordStore.openRecordStore(key_name,true);

           // An empty store gets a new record; otherwise the first enumerated record is
           // overwritten, keeping one record per key.
           if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
	   else
	   {
                RecordEnumeration re=rs.enumerateRecords(null, null, false);
                if (re.hasNextElement())
                    rs.setRecord(re.nextRecordId(), data, 0, data.length);
                    
	   }

		
									
	// Reached only when no RecordStoreException was thrown; other exception types propagate after
	// the store is closed.
	saved = true;
	} catch (RecordStoreException rse) {}
	finally
	{
	    if (rs != null) try {  	rs.closeRecordStore();  }  catch (RecordStoreException ex){    }
	}



	return saved;
    }

    /**
     * Copies the region's ARGB pixels into a width*height array and builds a new image from it
     * with alpha kept; the region must lie inside root.
     */
    static public Image getSubImage(Image root,int x,int y,int width,int height)
    {
       int[] dat=new int[width*height];
       root.getRGB(dat,0,width,x,y,width,height);
       return Image.createRGBImage(dat,width,height,true);
    }

    public static void setViewPort(int x,int y,int w,int h)
    {
        // Example: 0,0,128,160 gives XF 128, YF 160 and XF_FP 131072.
        viewPortX=x;viewPortY=y;viewPortW=w;viewPortH=h;viewPortXF=viewPortX+viewPortW;viewPortYF=viewPortY+viewPortH;
        viewPortX_FP=viewPortX<<10;viewPortY_FP=viewPortY<<10;viewPortW_FP=viewPortW<<10;viewPortH_FP=viewPortH<<10;
        viewPortXF_FP=viewPortXF<<10;viewPortYF_FP=viewPortYF<<10;
    }

	public static void setViewPort( rectangle rt)
	{
		// Converts corner coordinates to width and height: x1 10 and x2 50 give width 40.
		setViewPort(rt.x1,rt.y1,rt.x2-rt.x1,rt.y2-rt.y1);
	}


    public static void setClip()
    {
        // iG must be assigned before this runs.
        iG.setClip(viewPortX, viewPortY, viewPortW, viewPortH);

    }

    public static void fullClip(Graphics g) {g.setClip(0,0,128,160);}


    /**
     * Both overloads do nothing when engineCanvas.mm is null.
     */
    public static void playSound(int nSound){if (engineCanvas.mm!=null) engineCanvas.mm.start(nSound,1); }
    public static void playSound(int nSound,int nTimes){if (engineCanvas.mm!=null) engineCanvas.mm.start(nSound,1,nTimes); }


    public static void playRndSound(int nSound){
         // frame&1 alternates between nSound and nSound+1 on successive frames.
         if (engineCanvas.mm!=null) engineCanvas.mm.start(nSound+(frame&1),1);

        
        }


    static int frameWarningSound=0;

    public static void playWarningSound()
    {
        // After playing, further calls are ignored until 40 frames have passed.
        if (frame>=frameWarningSound)
        {
             frameWarningSound=frame+40;
             playSound(6);
        }
        
    }

    static int frameAmbienteSound=0;
    public static void playAmbienteSound()
    {

        // Once the 35-frame cooldown has passed, each call has an 80 in 1000 chance to play.
        if (frame>=frameAmbienteSound&&getProbabilityResult(80,1000))
        {
             frameAmbienteSound=frame+35;
             playRndSound(6);
        }

    }

    public static void activateVibra(int durationMillis)
        {

            // Any failure is swallowed, so a device without vibration simply does nothing.
            try
            {
                Display.getDisplay(canvas.parent).vibrate(durationMillis);

            }
            catch (Exception e)
            {}
        }
    


	public static void _finish()
	{



		// After this, setClip needs iG assigned again.
		iG=null;

	}



}
