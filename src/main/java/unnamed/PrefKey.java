package unnamed;

/**
 * Values are stored under each constant's name, so renaming a constant loses its saved value.
 */
public enum PrefKey
{
    // основные настройки
    CORE_DEBUG,

    // версия приложения апп
    CORE_VERSION,
    CORE_INSTALL_ID,
    // история версий 1, 6, ...
    CORE_VERSION_HISTORY,
    // количество запусков
    CORE_STAT_RUN_COUNT,
    // последняя ошибка
    CORE_LAST_ERROR,
    // количество стартов
    CORE_START_COUNT,
    // время "работы"
    CORE_WORK_TIME,
    // сохранение лога на диск
    CORE_DEBUG_LOG_SAVER;
}
