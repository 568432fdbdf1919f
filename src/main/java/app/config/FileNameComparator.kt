package app.config

import java.io.File

// Moved out of DallaVanHelper.kt (which stays out of the build): orders log files by name.
class FileNameComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return f1.compareTo(f2)
    }
}
