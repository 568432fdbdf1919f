package app.config

import java.io.File

// Orders log files by name.
class FileNameComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return f1.compareTo(f2)
    }
}
