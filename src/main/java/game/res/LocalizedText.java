package game.res;

public final class LocalizedText {

    /**
     * None of these fields is final, so any code can reassign one, and every later reader then
     * sees the new text.
     */
    public static String promptContinueZh = "按5键继续";
    
    public static String promptContinueEn = "Press the 5 Key to continue";

    public static String promptContinueDe = "Drücken Sie die Taste 5 weiter";
    
    public static String promptContinueFr = "Appuyez sur la touche 5 pour continuer";
    
    public static String promptContinueIt = "Premete il tasto 5 per continuare";
    
    public static String promptContinueEs = "Pulse la tecla 5 para continuar";

    public static String promptContinuePt = "Pressione a tecla 5 para continuar";
    
    /**
     * Loading labels come in the same seven languages as the prompts, in a different field order.
     */
    public static String loadingLabelEn = "Loading...";
    
    public static String loadingLabelZh = "读取中...";
    
    public static String loadingLabelPt = "Carregamento...";

    public static String loadingLabelDe = "Laden...";

    public static String loadingLabelFr = "de chargement...";

    public static String loadingLabelIt = "caricamento...";

    public static String loadingLabelEs = "de carga...";
    
    // Chinese option, menu and tip texts; built here but never used.
    static {
        // These arrays are locals of an initializer that runs once when the class is initialised;
        // none is stored in a field, so each is dropped when the block ends.
        String YesNoOptionsCn[] = {"是", "否"};
        
        String MainPageMenuCn[] = {"新游戏", "读取游戏", "设置", "帮助", "关于", "退出"};
        
        String PausePageMenuCn[] = {"继续游戏", "帮助", "设置", "返回主菜单"};
        
        // Twelve tip strings, one tip per element.
        String TipCn[] = {"每次打造的装备属性都不相同",
            "武器有炙热 寒霜 嗜血 锋利 雷霆几种附加属性",
            "装备名分为前缀中缀和后缀，当中缀名和后缀名相同时，就会触发套装效果，额外增加属性值之外，还有很炫的套装效果出现在人物脚底",
            "当怒气值满后按0键可释放隐藏必杀技",
            "利用升级宝石可以对装备进行强化，其他各种属性的宝石可以对装备进行镶嵌",
            "当不知该做什么时可以按右软件查看任务列表",
            "每次升级后会获得技能点数，可利用技能点学习技能和升级技能",
            "各种装备的配方可以从宝箱中获得，也可通过完成支线任务获得",
            "等级不够与BOSS实力悬殊时可以去野外打怪升级",
            "完成神秘商人的任务后可从他那买到各种装备的配方",
            "技能分为主动技能和被动技能，主动技能可安装到快捷键施放，被动技能可增加各种属性",
            "右上角的小地图能显示当前的地图信息"
        };
    }
    
    /**
     * Each notice is one string whose segments are separated by the literal sequence "| |" rather
     * than newlines, so code that splits it into lines must look for that sequence.
     */
    public static String copyrightNoticeEn = "Version 1.0.0| |"
        + "© 2011 Mobilio.| |"
        + "Mobilio and the Mobilio logo are trademarks and/or registered trademarks of Mobilio Inc. All rights reserved.| |"
        + "For technical support, please contact support@mobilio.example";
    
    public static String copyrightNoticeFr = "Version 1.0.0| |"
        + "© 2011 Mobilio.| |"
        + "Mobilio and the Mobilio logo are trademarks and/or registered trademarks of Mobilio Inc. All rights reserved.| |"
        + "Pour toute assistance technique, contacter support@mobilio.example";
    
    public static String copyrightNoticeDe = "Version 1.0.0| |"
        + "© 2011 Mobilio.| |"
        + "Mobilio and the Mobilio logo are trademarks and/or registered trademarks of Mobilio Inc. All rights reserved.| |"
        + "Technischen Support erhalten Sie über support@mobilio.example";
    
    public static String copyrightNoticeIt = "Version 1.0.0| |"
        + "© 2011 Mobilio.| |"
        + "Mobilio and the Mobilio logo are trademarks and/or registered trademarks of Mobilio Inc. All rights reserved.| |"
        + "Per il supporto tecnico, si prega di contattare support@mobilio.example";
    
    /**
     * No notice exists for Chinese or Portuguese, so a caller choosing by language must handle
     * those two cases itself.
     */
    public static String copyrightNoticeEs = "Version 1.0.0| |"
        + "© 2011 Mobilio.| |"
        + "Mobilio and the Mobilio logo are trademarks and/or registered trademarks of Mobilio Inc. All rights reserved.| |"
        + "Para recibir asistencia técnica, contáctanos en support@mobilio.example";
}
